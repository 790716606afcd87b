/*
 * Menu screen whose four rows each open another activity: FeedbackActivity, LoginActivity,
 * DownloadListActivity and VedioListActivity, all through plain startActivity calls with no result
 * expected.
 */
package cn.garvetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;

public class GengduoActivity extends BaseActivity implements View.OnClickListener {
	private View feedbackItem;
	private View loginItem;
	private View downloadListItem;
	private View videoListItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gengduo);
		setTitle("更多");
		addBack();
		
		feedbackItem = findViewById(R.id.feedbackItem);
		feedbackItem.setOnClickListener(this);
		
		loginItem = findViewById(R.id.loginItem);
		loginItem.setOnClickListener(this);
		
		downloadListItem = findViewById(R.id.downloadListItem);
		downloadListItem.setOnClickListener(this);
		
		videoListItem = findViewById(R.id.videoListItem);
		videoListItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by identity against the views stored in onCreate; any other view is
		// ignored.
		if (v == feedbackItem) {
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
		} else if (v == loginItem) {
			Intent intent = new Intent(this, LoginActivity.class);
			// LoginActivity receives a fixed value in its "code" extra from this entry point.
			intent.putExtra("code", "1234");
			startActivity(intent);
		} else if (v == downloadListItem) {
			Intent intent = new Intent(this, DownloadListActivity.class);
			startActivity(intent);
		} else if (v == videoListItem) {
			Intent intent = new Intent(this, VedioListActivity.class);
			startActivity(intent);
		}
	}

	
}
