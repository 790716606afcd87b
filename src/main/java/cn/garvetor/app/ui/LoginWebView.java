/*
 * Titles the screen from the "tag" extra, where a missing tag counts as QQ, then loads the "url"
 * extra in a WebView that fills the content area.
 */
package cn.garvetor.app.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.User;

/**
 * Shows the QQ or Sina sign-in page of the "url" extra inside the app; "tag" picks the title.
 */
public class LoginWebView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getIntExtra("tag", User.TAG_QQ) == User.TAG_QQ ? "QQ登录" : "新浪微博登录");
		addBack();
		WebView webView = new WebView(this);
		// Links the page opens stay in this WebView instead of going to a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
