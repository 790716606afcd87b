/*
 * Menu screen with four entries that open KechengjieshaoActivity, TeacherJieshaoActivity,
 * ZhongxinjieshaoActivity and ContactUsActivity. Unlike KechengjieshaoActivity and
 * ContactUsActivity, it does not call addBack in onCreate.
 */
package cn.garvetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;

public class JieshaoActivity extends BaseActivity implements View.OnClickListener {
	private View kechengjieshao;
	private View jiangshijieshao;
	private View zhongxinjieshaoBtn;
	private View aboutusBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jieshao);
		setTitle("MTP中心");
		
		kechengjieshao = findViewById(R.id.kechengjieshao);
		kechengjieshao.setOnClickListener(this);
		
		jiangshijieshao = findViewById(R.id.jiangshijieshao);
		jiangshijieshao.setOnClickListener(this);
		
		zhongxinjieshaoBtn = findViewById(R.id.zhongxinjieshaoBtn);
		zhongxinjieshaoBtn.setOnClickListener(this);
	
		aboutusBtn = findViewById(R.id.aboutusBtn);
		aboutusBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each click is matched by identity against the four views stored in onCreate and starts
		// one activity with no extras.
		if (v == kechengjieshao) {
			Intent intent = new Intent(this, KechengjieshaoActivity.class);
			startActivity(intent);
		} else if (v == jiangshijieshao) {
			Intent intent = new Intent(this, TeacherJieshaoActivity.class);
			startActivity(intent);
		} else if (v == zhongxinjieshaoBtn) {
			Intent intent = new Intent(this, ZhongxinjieshaoActivity.class);
			startActivity(intent);
		} else if (v == aboutusBtn) {
			Intent intent = new Intent(this, ContactUsActivity.class);
			startActivity(intent);
		}
	}

}
