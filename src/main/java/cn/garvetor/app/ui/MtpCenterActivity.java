/*
 * A menu screen whose four entries each open their own introduction activity, with no data passed
 * in the intents.
 */
package cn.garvetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;

public class MtpCenterActivity extends BaseActivity implements View.OnClickListener {
	private View clazzIntroduce;
	private View companyIntroduce;
	private View teacherIntroduce;
	private View aboutusIntroduce;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtp_center_layout);
		setTitle("MTP中心");
		addBack();

		clazzIntroduce = findViewById(R.id.clazzIntroduce);
		clazzIntroduce.setOnClickListener(this);

		companyIntroduce = findViewById(R.id.companyIntroduce);
		companyIntroduce.setOnClickListener(this);

		teacherIntroduce = findViewById(R.id.teacherIntroduce);
		teacherIntroduce.setOnClickListener(this);

		aboutusIntroduce = findViewById(R.id.aboutusIntroduce);
		aboutusIntroduce.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Matches views by identity against the stored fields. A click from any other view does
		// nothing.
		if(v==clazzIntroduce) {
			Intent i = new Intent(this,
					KechengjieshaoActivity.class);
			startActivity(i);
		}else if(v==companyIntroduce) {
			Intent i = new Intent(this,
					ZhongxinjieshaoActivity.class);
			startActivity(i);
		}else if(v==teacherIntroduce) {
			Intent i = new Intent(this,TeacherJieshaoActivity.class);
			startActivity(i);
		}else if(v==aboutusIntroduce) {
			Intent i = new Intent(this,ContactUsActivity.class);
			startActivity(i);
		}
	}
}
