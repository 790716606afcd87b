/*
 * Displays one answer entry passed in as the Serializable extra "data". The question text is
 * filled in but its view stays hidden, and the header title is replaced only when the entry
 * carries a non-null title.
 */
package cn.garvetor.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.CaidanDataEntity;

public class QuestionAndAnswer extends BaseActivity {
	private TextView headerTitle;
	private TextView question;
	private TextView answer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qands);
		setTitle("问题解答");
		addBack();

		question = (TextView) findViewById(R.id.question);
		question.setVisibility(View.GONE);
		answer = (TextView) findViewById(R.id.answer);
		headerTitle=(TextView) findViewById(R.id.headerTitle);

		// The extra must be present: a missing or differently typed value leads to a
		// NullPointerException or ClassCastException at this point or the next line.
		CaidanDataEntity entity = (CaidanDataEntity) getIntent().getSerializableExtra("data");
		question.setText(entity.question);
		answer.setText(entity.answer);
		if(entity.title!=null) {
			headerTitle.setText(entity.title);
		}
	}

}
