/*
 * Shows a static introduction page: it reads the asset "jieshao" and renders it into an XRTextView
 * with black text and a spacing of 10.
 */
package cn.garvetor.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.view.XRTextView;
import cn.garvetor.app.tools.Tools;

public class ZhongxinjieshaoActivity extends BaseActivity {
	
	private XRTextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhongxinjieshao_detail);
		
		setTitle("中心介绍");
		
		addBack();
		
		content = (XRTextView) findViewById(R.id.zhongxinjieshaoContent);
		
		String jieshaoContent = Tools.readFromAsset(this, "jieshao");

		// Html.fromHtml turns the tags in the asset into styled text, so the asset holds markup
		// rather than plain text.
		content.setText(Html.fromHtml(jieshaoContent));
		
		content.setTextColor(Color.BLACK);
		content.setSpacing(10.0F);
	}

}
