/*
 * Signs a user in with account and password, or through QQ and Sina web login pages, and switches
 * between a sign-in form and a signed-in panel according to the global MTPApplication.user. A
 * password login posts the credentials with a device id through HttpSessionRequest. On success it
 * stores the returned user globally, saves it, starts the activation check that sets
 * MTPApplication.activateStatus, and closes the screen. Registration and QR scanning are started
 * for result. onActivityResult either logs in with the credentials RegistActivity returns (request
 * 1001) or redraws the panel after a scan (request 1003).
 */
package cn.garvetor.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.CheckUserHttpEntity;
import cn.garvetor.app.compoment.LoginHttpEntity;
import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.compoment.SimpleHttpEntity;
import cn.garvetor.app.compoment.User;
import cn.garvetor.app.http.HttpSessionRequest;
import cn.garvetor.app.http.HttpUrl;
import cn.garvetor.app.http.SimpleHttpCallback;
import cn.garvetor.app.qrcode.CaptureActivity;
import cn.garvetor.app.tools.ActivateTool;
import cn.garvetor.app.tools.HeatsService;
import cn.garvetor.app.tools.Tools;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private View qqLoginBtn;
	private View sinaLoginBtn;

	private View loginBtn;

	private View logout;

	/**
	 * The code is appended straight after "vcode=", so the web login page receives it as that
	 * query value.
	 */
	private String qqLoginUrl = HttpUrl.HTTP_URL + "/index.php/login/login.html?vcode=";
	private String sinaLoginUrl = HttpUrl.HTTP_URL + "/index.php/login/sina.html?vcode=";


	private View loginLayout;
	private View loginedLayout;

	private TextView loginedView;

	private EditText account;
	private EditText password;

	private ProgressDialog progress;

	// vcode passed to the third-party login pages; may be overridden by the "code" extra
	private String code = "1234";

	/**
	 * Filled by String.format in setLoginState with the signed-in user's account.
	 */
	private String formatStr = "您已经登录了%s账号";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTitle("会员登录");
		addBack();
		toRegist=createTitleButton("注册");
		addRightView(toRegist);
		toRegist.setOnClickListener(this);
		
		loginContentLayout=findViewById(R.id.loginContentLayout);
		account=(EditText) findViewById(R.id.account);
		password=(EditText) findViewById(R.id.password);
		loginBtn=findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
		
		check=findViewById(R.id.check);
		check.setOnClickListener(this);
		loginLayout=findViewById(R.id.loginLayout);
		loginedLayout=findViewById(R.id.loginedLayout);
		loginedView=(TextView) findViewById(R.id.loginedView);
		
		qqLoginBtn=findViewById(R.id.qqLoginBtn);
		qqLoginBtn.setOnClickListener(this);
		sinaLoginBtn=findViewById(R.id.sinaLoginBtn);
		sinaLoginBtn.setOnClickListener(this);
		logout=findViewById(R.id.logout);
		logout.setOnClickListener(this);
		
		// Without a "code" extra, the default value of the field is the one sent to the web login
		// pages.
		if (getIntent().getStringExtra("code") != null) {
			code = getIntent().getStringExtra("code");
		}

		// Runs after every view field above is assigned, because setLoginState dereferences all of
		// them.
		setLoginState();
	}

	private View toRegist;
	private View loginContentLayout;
	private View check;
	/**
	 * Treats the user as logged out when either the user or its id is null. The check view is set
	 * only in the signed-in branch: it is hidden when MTPApplication.isActive() is true. In the
	 * logged-out branch its visibility is left as it is.
	 */
	private void setLoginState() {
		if (MTPApplication.user == null || MTPApplication.user.id == null) {
			toRegist.setVisibility(View.VISIBLE);
			loginContentLayout.setVisibility(View.VISIBLE);
			loginBtn.setVisibility(View.VISIBLE);
			loginedLayout.setVisibility(View.GONE);
		} else {
			toRegist.setVisibility(View.GONE);
			loginContentLayout.setVisibility(View.GONE);
			loginBtn.setVisibility(View.GONE);
			loginedLayout.setVisibility(View.VISIBLE);
			loginedView.setText(String.format(formatStr, MTPApplication.user.account));
			
			if(MTPApplication.isActive()) {
				check.setVisibility(View.GONE);
			}else {
				check.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Request codes 101 and 102 identify the QQ and Sina pages; onActivityResult deliberately
	 * skips both.
	 */
	private void toQQLogin(String code) {
		Intent i = new Intent(this.getApplicationContext(), LoginWebView.class);
		i.putExtra("url", qqLoginUrl + code);
		i.putExtra("tag", User.TAG_QQ);
		startActivityForResult(i, 101);
	}

	private void toSinaLogin(String code) {
		Intent i = new Intent(this.getApplicationContext(), LoginWebView.class);
		i.putExtra("url", sinaLoginUrl + code);
		i.putExtra("tag", User.TAG_SINA);
		startActivityForResult(i, 102);
	}

	@Override
	public void onClick(View v) {
		if (v == qqLoginBtn) {
			if (code == null) {
				toQQLogin(code);
			} else {
				toQQLogin(code);
			}
		} else if (v == sinaLoginBtn) {
			if (code == null) {
				toSinaLogin(code);
			} else {
				toSinaLogin(code);
			}
		} else if (v == logout) {
			LogoutAskDialog();
		}else if(v==loginBtn) {
			// Both values are trimmed before sending, and empty values are passed on unchecked.
			login(account.getText().toString().trim(), password.getText().toString().trim());
		}else if(v==toRegist) {
			Intent i=new Intent(this,RegistActivity.class);
			startActivityForResult(i, 1001);
		}else if(v==check) {
			Intent i=new Intent(this,CaptureActivity.class);
			startActivityForResult(i, 1003);
		}
	}

	/**
	 * Used for both manual login and the automatic login after registration. The progress dialog
	 * shown here is dismissed in each callback, and "type" 0 and the device id are sent with every
	 * request.
	 */
	private void login(String ac,String pd) {
		progress=new ProgressDialog(this);
		progress.setMessage("正在登录中，请稍候...");
		progress.show();


		LoginHttpEntity req=new LoginHttpEntity();
		req.addParam("account", ac);
		req.addParam("password", pd);
		req.addParam("type", 0);
		req.addParam("device", Tools.getDeviceId(getApplicationContext()));
		
		HttpSessionRequest.request(req, new SimpleHttpCallback() {
			
			@Override
			public void onSuccess(SimpleHttpEntity entity) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
				
				LoginHttpEntity res=(LoginHttpEntity) entity;
				// The user is published globally before saving and before the activation check, so
				// other screens see it as soon as this callback returns.
				MTPApplication.user = res.data;
				res.data.saveData(getApplicationContext());
				
				// The check runs asynchronously while this activity finishes immediately below, so
				// activateStatus may be written after the screen has closed. Integer.parseInt
				// throws if the returned data is not numeric.
				ActivateTool.check(new SimpleHttpCallback() {
					
					@Override
					public void onSuccess(SimpleHttpEntity entity) {
						CheckUserHttpEntity le=(CheckUserHttpEntity) entity;
						
						MTPApplication.activateStatus=Integer.parseInt(le.data);
						
						// The heat service is started only after a successful activation check,
						// not on failure.
						HeatsService.getInstance(getApplicationContext()).sendHeatInLooper();
					}
					
					@Override
					public void onFailue(int code, SimpleHttpEntity entity) {
						MTPApplication.activateStatus=0;
					}
				});
				
				LoginActivity.this.finish();
			}
			
			@Override
			public void onFailue(int code, SimpleHttpEntity entity) {
				progress.dismiss();
				// Shows the server's error_code and msg together, separated by colons.
				Toast.makeText(getApplicationContext(), "登录失败:"+entity.error_code+":"+entity.msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void LogoutAskDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("系统提示");
		builder.setMessage("确定要退出账号吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// setLoginState re-reads MTPApplication.user afterwards, so the panel reflects
				// whatever state logout leaves behind.
				MTPApplication.user.logout(LoginActivity.this);
				setLoginState();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK results are handled, and the web-login request codes fall through
			// without action.
			if (requestCode != 101 && requestCode != 102) {
				
				if(requestCode==1001) {
					// RegistActivity puts these extras on success, so a new account is logged in
					// without retyping.
					String ac=data.getStringExtra("ac");
					String pd=data.getStringExtra("pd");
					
					login(ac, pd);
				}else if(requestCode==1003){
					// Redraws the panel so the check view hides once the scan has made
					// MTPApplication.isActive() true.
					setLoginState();
				}


			}
		}
	}

}
