/*
 * Shows a paged list of entries fetched over HTTP, with a header title and left and right arrows
 * that follow the current page, plus a bottom ad strip whose taps open links. onCreate wires the
 * views and then calls getData, whose success callback fills the adapter and sets the first title
 * and arrow state. After that, onPageSelected keeps the title and arrows in step with each page,
 * indexing into the response kept in caidanEntity.
 */
package cn.garvetor.app.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.CaidanDataEntity;
import cn.garvetor.app.compoment.CaidanHttpEntity;
import cn.garvetor.app.compoment.CaidanViewPagerAdapter;
import cn.garvetor.app.compoment.SimpleHttpEntity;
import cn.garvetor.app.compoment.view.AdView;
import cn.garvetor.app.http.HttpSessionRequest;
import cn.garvetor.app.http.SimpleHttpCallback;
import cn.garvetor.app.tools.Tools;

public class CaidanActivity extends BaseActivity implements 
				View.OnClickListener, AdView.OnAdItemClickListener, ViewPager.OnPageChangeListener {
	
	private ViewPager viewPager;
	private CaidanViewPagerAdapter pagerAdapter;
	private AdView adView;
	private TextView headerTitle;
	private View rightNotice;
	private View leftNotice;
	private ProgressDialog progress;
	/**
	 * Starts as the request object and is replaced by the response entity in onSuccess;
	 * onPageSelected reads its data array, so pages only exist after that replacement.
	 */
	private CaidanHttpEntity caidanEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caidan);
		setTitle("学吧");
		
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
		pagerAdapter = new CaidanViewPagerAdapter(this);
		pagerAdapter.setOnClickListener(this);
		viewPager.setAdapter(pagerAdapter);
		
		headerTitle = (TextView) findViewById(R.id.headerTitle);
		
		leftNotice = findViewById(R.id.leftNotice);
		rightNotice = findViewById(R.id.rightNotice);
		leftNotice.setOnClickListener(this);
		rightNotice.setOnClickListener(this);
		
		// The pager starts on page 0, so nothing lies to the left yet; onPageSelected changes this
		// later.
		leftNotice.setVisibility(View.INVISIBLE);
		
		adView = (AdView)findViewById(R.id.bottomAds);
		adView.getDatas();
		adView.setOnAdItemClickListener(this);
		
		// Created once here and shown by getData; onDestroy dismisses it so it is not left showing
		// over a finished activity.
		progress = Tools.createProgressDialog(this, "正在加载中，请稍候");
		getData();
		
		
	}
	
	private void getData() {
		progress.show();
		caidanEntity = new CaidanHttpEntity();
		HttpSessionRequest.request(caidanEntity, new SimpleHttpCallback() {
			
			@Override
			public void onSuccess(SimpleHttpEntity entity) {
				progress.dismiss();
				caidanEntity = (CaidanHttpEntity) entity;
				if (caidanEntity.data != null) {
					if (caidanEntity.data.length > 0) {
						// Calls the private overload below, not Activity.setTitle, so the header
						// takes the first entry's title or its type heading.
						setTitle(caidanEntity.data[0]);
					}
					pagerAdapter.setData(caidanEntity.data);
					viewPager.setCurrentItem(0);
					// The pager may already stand at page 0, so no onPageSelected follows.
					rightNotice.setVisibility(caidanEntity.data.length > 1 ? View.VISIBLE : View.INVISIBLE);
				} else {
					// A null data array and a failed request both end in the same short toast, and
					// the pager stays empty.
					noContentShow();
				}
			}
			
			@Override
			public void onFailue(int code, SimpleHttpEntity entity) {
				progress.dismiss();
				noContentShow();
			}
		});
	}

	private void noContentShow() {
		Toast.makeText(getApplicationContext(), "暂时没有数据", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// The adapter sends its entry-button clicks here with the entry stored as the view's tag,
		// which is passed on to QuestionAndAnswer.
		if (v.getId() == R.id.answerEnter) {
			CaidanDataEntity entity = (CaidanDataEntity) v.getTag();
			Intent intent = new Intent(this, QuestionAndAnswer.class);
			intent.putExtra("data", entity);
			startActivity(intent);
		} else if (v == leftNotice) {
			// ViewPager clamps the index to its page range, so a press past either end leaves the
			// page unchanged.
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		} else if (v == rightNotice) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progress.dismiss();
	}

	@Override
	public void onAdItemClickListener(String linkUrl) {
		Intent intent = new Intent();     
	       intent.setAction(Intent.ACTION_VIEW);     
	       Uri content_url = Uri.parse(linkUrl);     
	       intent.setData(content_url);
	       // A link that no installed app can open only prints the stack trace; the user sees
	       // nothing.
	       try {
	           startActivity(intent);
	       } catch (ActivityNotFoundException e) {
	           e.printStackTrace();
	       }
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Example with three entries: position 0 shows only the right arrow, 1 shows both, 2 shows
		// only the left.
		CaidanDataEntity entity = caidanEntity.data[position];
		setTitle(entity);
		// Position 0 is tested first, so a one-item list takes this branch and shows no right arrow.
		if (position == 0) {
			rightNotice.setVisibility(caidanEntity.data.length > 1 ? View.VISIBLE : View.INVISIBLE);
			leftNotice.setVisibility(View.INVISIBLE);
		} else if (position == caidanEntity.data.length - 1) {
			rightNotice.setVisibility(View.INVISIBLE);
			leftNotice.setVisibility(View.VISIBLE);
		} else {
			rightNotice.setVisibility(View.VISIBLE);
			leftNotice.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A non-blank title wins; a blank or whitespace-only one falls back to the fixed heading for
	 * type 1, 2 or 3. Any other type, or a null entity, leaves the header text as it was.
	 */
	private void setTitle(CaidanDataEntity entity) {
		if (entity != null) {
			if (entity.title != null && entity.title.trim().length() > 0) {
				headerTitle.setText(entity.title);
			} else {
				switch (entity.type) {
					case 1: {
						headerTitle.setText("每日文章");
					};break;
					
					case 2: {
						headerTitle.setText("每日问答");
					};break;
					
					case 3: {
						headerTitle.setText("每日图片");
					};break;
					
					default:break;
				}
			}
		}
	}
}
