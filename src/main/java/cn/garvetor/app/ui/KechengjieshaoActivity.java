/*
 * Shows the fragments of KechengJieshaoViewpage in a ViewPager tied to a TabPageIndicator tab
 * strip.
 */
package cn.garvetor.app.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.KechengJieshaoViewpage;

import com.viewpagerindicator.TabPageIndicator;

public class KechengjieshaoActivity extends BaseActivity {
	private TabPageIndicator indicator;
	private ViewPager kechengViewPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kechengjieshao);
		setTitle("课程介绍");
		addBack();
		
		kechengViewPage = (ViewPager) findViewById(R.id.pager);
		KechengJieshaoViewpage adapter = new KechengJieshaoViewpage(getSupportFragmentManager());
		kechengViewPage.setAdapter(adapter);
		
		indicator = (TabPageIndicator)findViewById(R.id.indicator);
		// The pager must have its adapter before this call, since TabPageIndicator builds its tabs
		// from the adapter and rejects a pager without one.
		indicator.setViewPager(kechengViewPage);
	}
}
