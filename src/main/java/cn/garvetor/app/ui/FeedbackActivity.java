/*
 * Sends the text typed by the user as feedback through HttpSessionRequest, behind a progress
 * dialog. Success shows a confirmation toast and closes the screen; failure shows a failure toast
 * and keeps the screen and its text so the user can submit again.
 */
package cn.garvetor.app.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.FeedHttpEntity;
import cn.garvetor.app.compoment.SimpleHttpEntity;
import cn.garvetor.app.http.HttpSessionRequest;
import cn.garvetor.app.http.SimpleHttpCallback;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private View submit;
	private EditText content;
	private ProgressDialog dialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setTitle("意见反馈");
		addBack();
		submit = createTitleButton("提交");
		addRightView(submit);
		submit.setOnClickListener(this);
		
		content = (EditText)findViewById(R.id.content);
	}
	
	public void showProgressDialog() {
		// A new dialog is created for each submission and kept in the field, so the callbacks
		// dismiss the one just shown.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交你的意见中，请稍候...");
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v == submit) {
			
			// Empty input sends nothing and shows no message.
			if (content.length() > 0) {
				showProgressDialog();
				FeedHttpEntity entity = new FeedHttpEntity();
				// The text goes out as the "feedbackmsg" parameter.
				entity.addParam("feedbackmsg", content.getText().toString());
				HttpSessionRequest.request(entity, new SimpleHttpCallback() {
					
					@Override
					public void onSuccess(SimpleHttpEntity entity) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(),"您的意见我们已接受到，我们会认真处理，谢谢您的支持！",Toast.LENGTH_SHORT).show();
						finish();
						
					}
					
					@Override
					public void onFailue(int code, SimpleHttpEntity entity) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

}
