/*
 * Registers a new account after local checks, posting it with "type" 0 and the device id. On
 * success it returns the account and password to the caller as RESULT_OK extras, so LoginActivity
 * can log in with them. On failure it stays open and shows the server's error code and message.
 */
package cn.garvetor.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.RegistHttpEntity;
import cn.garvetor.app.compoment.SimpleHttpEntity;
import cn.garvetor.app.http.HttpSessionRequest;
import cn.garvetor.app.http.SimpleHttpCallback;
import cn.garvetor.app.tools.Tools;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

	private View registBtn;
	private EditText account;
	private EditText password;
	private EditText repassword;


	private ProgressDialog progress;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_activity);
		setTitle("注册");
		addBack();
		
		account=(EditText) findViewById(R.id.account);
		password=(EditText) findViewById(R.id.password);
		repassword=(EditText) findViewById(R.id.repassword);
		registBtn=findViewById(R.id.registBtn);
		registBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v==registBtn) {
			// Checks run in order and only the first failing one shows a toast. For example, a
			// password of "  abc12 " trims to 5 characters and is rejected before the repeat is
			// compared.
			if(account.getText().toString().trim().length()==0) {
				Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
			}else if(password.getText().toString().trim().length()<6) {
				Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
			}else if(!password.getText().toString().trim().equals(repassword.getText().toString().trim())) {
				Toast.makeText(this, "重复密码不一致", Toast.LENGTH_SHORT).show();
			}else {
				regist(account.getText().toString().trim(), password.getText().toString().trim());
			}
		}
	}

	private void regist(final String ac,final String pd) {
		// If the dialog cannot be created, progress may stay null, which is why both callbacks
		// test it before dismissing.
		try {
			progress=new ProgressDialog(this);
			progress.setMessage("正在进行注册，请稍候");
			progress.show();
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		RegistHttpEntity req=new RegistHttpEntity();
		req.addParam("account", ac);
		req.addParam("password", pd);
		req.addParam("type", 0);
		req.addParam("device", Tools.getDeviceId(getApplicationContext()));
		HttpSessionRequest.request(req, new SimpleHttpCallback() {
			
			@Override
			public void onSuccess(SimpleHttpEntity entity) {
				if(progress!=null) {
					progress.dismiss();
				}
				Toast.makeText(getApplicationContext(), "注册成功，请联系MTP工作人员进行用户审核", Toast.LENGTH_SHORT).show();
				
				// LoginActivity reads "ac" and "pd" under request code 1001 and logs in with them.
				Intent i=new Intent();
				i.putExtra("ac", ac);
				i.putExtra("pd", pd);
				setResult(RESULT_OK, i);
				finish();
			}
			
			@Override
			public void onFailue(int code, SimpleHttpEntity entity) {
				if(progress!=null) {
					progress.dismiss();
				}
				Toast.makeText(getApplicationContext(), "注册失败:"+entity.error_code+":"+entity.msg, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
}
