/*
 * Home menu: each of four items opens its own screen, and a logged-in user starts the HeatsService
 * heartbeat loop when this screen is created. A new intent with type "relogin" sends the user on
 * to LoginActivity.
 */
package cn.garvetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.tools.HeatsService;

public class AppMainActivity extends BaseActivity implements View.OnClickListener {
	private View centerItem;
	private View audioItem;
	private View actionItem;
	private View moreItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_main_layout);
		setTitle("MTP管理微学");
		centerItem = findViewById(R.id.centerItem);
		centerItem.setOnClickListener(this);
		audioItem = findViewById(R.id.audioItem);
		audioItem.setOnClickListener(this);
		actionItem = findViewById(R.id.actionItem);
		actionItem.setOnClickListener(this);
		moreItem = findViewById(R.id.moreItem);
		moreItem.setOnClickListener(this);
		// The heartbeat starts only when MTPApplication holds a user with a non-empty id.
		if (MTPApplication.user != null
				&& !TextUtils.isEmpty(MTPApplication.user.id)) {
			HeatsService.getInstance(getApplicationContext())
					.sendHeatInLooper();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == centerItem) {
			// 点击mtp中心
			Intent intent = new Intent(this, MtpCenterActivity.class);
			startActivity(intent);
		} else if (v == audioItem) {
			// 点击语音重听
			Intent intent = new Intent(this, YaocaiActivity.class);
			startActivity(intent);
		} else if (v == actionItem) {
			// 点击学习进度
			Intent intent = new Intent(this, DiaryManagerList.class);
			startActivity(intent);
		} else if (v == moreItem) {
			// 点击更多
			Intent intent = new Intent(this, GengduoActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents that reach this existing instance are checked here; only the "relogin" type is
		// acted on, and other types are ignored.
		if (intent != null) {
			String type = intent.getStringExtra("type");
			if (type != null && type.equals("relogin")) {
				Intent i = new Intent(this, LoginActivity.class);
				startActivity(i);
			}
		}
	}

}
