/*
 * Shows a fixed contact page: the text of the contact_us asset is read through Tools and rendered
 * as HTML into a single text view.
 */
package cn.garvetor.app.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.tools.Tools;

public class ContactUsActivity extends BaseActivity {
private TextView content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us_detail);
		setTitle("联系我们");
		addBack();
		content = (TextView) findViewById(R.id.zhongxinjieshaoContent);
		content.setText(Html.fromHtml(Tools.readFromAsset(this, "contact_us")));
	}
	
}
