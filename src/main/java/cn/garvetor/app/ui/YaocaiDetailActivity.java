/*
 * Shows one YaocaiDataEntity passed in the intent under "yaocai": its mark and name split from one
 * string, its content rows, timing and numbered tips. Unless the entry is in the "tools" group, it
 * also adds a practice button that opens ActionTestActivity, and an mp3 player. A tap on the play
 * icon plays a cached file, or starts or rejoins a download kept in MTPApplication.tasks by URL,
 * and the download listener swaps the progress bar for the player when the download ends. The
 * screen is built only when MTPApplication.isActive(); otherwise a dialog sends the user to login.
 * onDestroy detaches listeners and releases the player.
 */
package cn.garvetor.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.compoment.MediaUtil;
import cn.garvetor.app.compoment.YaocaiDataEntity;
import cn.garvetor.app.tools.DownloadTask;
import cn.garvetor.app.tools.DownloadTaskList;
import cn.garvetor.app.tools.MptMp3DownloadAsyncTask;
import cn.garvetor.app.tools.Tools;

import java.io.File;

public class YaocaiDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private YaocaiDataEntity yaocai;
	
	private View actionTest;
	
	private LinearLayout noticeLayout;
	
	private TextView timing;
	
	private TextView downloadProgressValue;
	private ProgressDialog dialog;
	
	private SeekBar mp3Bar;
	private ImageView playMp3;
	private ProgressBar downloadProgress;
	
	private View zhinan;
	
	private MediaUtil mediaUtil;

	private Bitmap bmp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yaocai_detail);
		
		// The entity's fields are read below without null checks, so callers must put it under the
		// "yaocai" key.
		yaocai = (YaocaiDataEntity) getIntent().getSerializableExtra("yaocai");
		
		setTitle("MTP管理药材");
		addBack();
		
		if (MTPApplication.isActive()) {
			zhinan = findViewById(R.id.zhinan);
			
			playMp3 = (ImageView) findViewById(R.id.mediaPlay);
			mp3Bar = (SeekBar) findViewById(R.id.progress);
			
			// The seek bar stays disabled until a download finishes, when the onSuccess listener
			// in setOnDownloadListener enables it.
			mp3Bar.setClickable(false);
			mp3Bar.setEnabled(false);
			
			downloadProgressValue = (TextView) findViewById(R.id.downloadProgressValue);
			downloadProgress = (ProgressBar) findViewById(R.id.downloadProgress);
			downloadProgress.setMax(100);
			
			TextView mark = (TextView) findViewById(R.id.mark);
			TextView name = (TextView) findViewById(R.id.name);

			LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
			
			// The name must contain 、, and it is split at the first one: for "12、X" the mark shows
			// "12" and the name shows "X". Without 、, indexOf returns -1 and substring throws.
			mark.setText(yaocai.name.substring(0, yaocai.name.indexOf("、")));
			name.setText(yaocai.name.substring(yaocai.name.indexOf("、") + 1));
			
			// Each ;-separated segment becomes one row, and String.split drops trailing empty
			// strings, so "a;b;" gives two rows.
			String[] contentLabels = yaocai.content.split(";");
			
			for (int i = 0; i < contentLabels.length; i++) {
				View contentItem = inflate(R.layout.yaocai_detail_content_item);
				
				TextView label = (TextView) contentItem.findViewById(R.id.label);
				label.setTextColor(0xFF191919);
				label.setText(contentLabels[i]);
				
				contentLayout.addView(contentItem);
			}
			
			// mediaUtil is created only in this branch, so it stays null for tools entries, which
			// onDestroy checks before touching the player.
			if (!yaocai.group.equals("tools")) {
				actionTest = createTitleButton("开始练习");
				
				addRightView(actionTest);
				
				actionTest.setOnClickListener(this);
				
				playMp3.setOnClickListener(this);
				mediaUtil = new MediaUtil();
				mediaUtil.registerProgressBar(mp3Bar);
			} else {
				setTitle("诊断工具");
				
				playMp3.setVisibility(View.GONE);
				mp3Bar.setVisibility(View.GONE);
				zhinan.setVisibility(View.GONE);
			}

			timing = (TextView) findViewById(R.id.tip);
			noticeLayout = (LinearLayout) findViewById(R.id.noticeLayout);

			timing.setText(yaocai.timing);
			
			// tips may be null, and then no notice rows are added. Rows are numbered from 1, so
			// "a;b" shows rows 1 and 2.
			if (yaocai.tips != null) {
				String[] notices = yaocai.tips.split(";");
				
				for (int i = 0; i < notices.length; i++) {
					View item = View.inflate(YaocaiDetailActivity.this, R.layout.yaocai_detail_notice_item, null);
					TextView no = (TextView) item.findViewById(R.id.no);
					TextView label = (TextView) item.findViewById(R.id.label);
					
					label.setText(Tools.ToDBC(notices[i]));
					no.setText(i + 1 + "");
					
					noticeLayout.addView(item);
				}
			}
		} else {
			noticeNotActive();
		}
	}
	
	private void noticeNotActive() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("系统提示");
		builder.setMessage("您未登录或没有权限访问该药材，请登录并且授权后使用");
		builder.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so returning from login does
				// not land on the unfilled page.
				YaocaiDetailActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", null);
		// Cancelling the dialog, for example with Back, closes the activity, since its views were
		// never filled.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.create().show();
	}
	/**
	 * mp3下载显示等待进度条
	 */
	private void showMp3DownloadProgress() {
		downloadProgress.setVisibility(View.VISIBLE);
		downloadProgressValue.setVisibility(View.VISIBLE);
		playMp3.setVisibility(View.GONE);
		mp3Bar.setVisibility(View.GONE);
	}
	
	/**
	 * mp3下载完消失进度条，并显示播放按钮和播放进度条
	 */
	private void goneMp3DownloadProgress() {
		downloadProgress.setVisibility(View.GONE);
		downloadProgressValue.setVisibility(View.GONE);
		playMp3.setVisibility(View.VISIBLE);
		mp3Bar.setVisibility(View.VISIBLE);
	}
	
	public void showProgressDialog() {
		if (dialog == null) {
			dialog = Tools.createProgressDialog(this, "正在验证中，请稍候...");
		}
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v == actionTest) {
			toActionTest();
		} else if (v == playMp3) {
			// The tag is read as "0" for stopped, "1" for playing and "2" for paused. playMp3 and
			// pauseMp3 keep it in step with the icon.
			if (playMp3.getTag().equals("0")) {
				downloadTask();
				
			} else if (playMp3.getTag().equals("1")) {
				pauseMp3();
			} else if (playMp3.getTag().equals("2")) {
				playMp3();
			}
		}
	}
	
	private void downloadTask() {
		// The suffix is everything from the last dot, so ".../b.mp3" gives ".mp3". A URL with no
		// dot leaves the suffix empty.
		String subfix = "";
		
		if (yaocai.url.lastIndexOf(".") != -1) {
			subfix = yaocai.url.substring(yaocai.url.lastIndexOf("."));
		}
		
		final String output = Tools.createCachePath(yaocai.url) + subfix;
		// A file already in the cache is played at once, without any download.
		if (new File(output).exists()) {
			mediaUtil.create(getApplicationContext(), output);
			playMp3();
		} else {
			// Tasks live in an application-wide map keyed by URL. A download started by an earlier
			// instance of this screen is therefore rejoined here by attaching this instance's
			// listener, rather than started a second time.
			if (!MTPApplication.tasks.containsKey(yaocai.url)) {
				MptMp3DownloadAsyncTask task = new MptMp3DownloadAsyncTask(yaocai.url, yaocai.name);
				setOnDownloadListener(task);
				task.execute();
				MTPApplication.tasks.put(yaocai.url, task);
			} else {
				MptMp3DownloadAsyncTask task = MTPApplication.tasks.get(yaocai.url);
				setOnDownloadListener(task);
			}
		}
	}
	
	private void setOnDownloadListener(final MptMp3DownloadAsyncTask task) {
		// Switches the player area to the download indicator before listening for the result.
		showMp3DownloadProgress();
		task.setOnMp3DownloadListener(new MptMp3DownloadAsyncTask.OnMp3DownloadListener() {
			
			public void onSuccess(String output) {
				// Callbacks that arrive after the screen has started finishing skip all UI work.
				if (!isFinishing()) {
					mp3Bar.setClickable(true);
					mp3Bar.setEnabled(true);
					mediaUtil.create(getApplicationContext(), output);
					goneMp3DownloadProgress();
					playMp3();
					MTPApplication.tasks.remove(task.downloadUrl);
				}
			}
			
			public void onProgress(int progress) {
				// The bar's max is 100 from onCreate, so progress is read on a 0 to 100 scale.
				downloadProgress.setProgress(progress);
			}
			
			public void onFailue() {
				Toast.makeText(getApplicationContext(), "由于网络问题，下载失败", Toast.LENGTH_SHORT).show();
				goneMp3DownloadProgress();
				// Failure also removes the entry, so the next tap starts a fresh download instead
				// of rejoining the failed task.
				MTPApplication.tasks.remove(task.downloadUrl);
			}
		});
	}
	
	private void toActionTest() {
		Intent intent = new Intent(this, ActionTestActivity.class);
		
		intent.putExtra("yaocai", yaocai);
		
		startActivity(intent);
	}
	
	private void playMp3() {
		mediaUtil.playMp3();
		// The icon and the tag change together, so the next onClick chooses pause.
		playMp3.setImageResource(R.drawable.mediaplay_pause);
		playMp3.setTag("1");
	}
	
	private void pauseMp3() {
		mediaUtil.pauseMp3();
		// The tag becomes "2", so the next tap resumes playback through playMp3.
		playMp3.setImageResource(R.drawable.mediaplay_start);
		playMp3.setTag("2");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (MTPApplication.tasks.get(yaocai.url) != null) {
			// Clearing the listener stops the still-running shared task from calling back into
			// this destroyed activity. A later screen for the same URL reattaches in downloadTask.
			MTPApplication.tasks.get(yaocai.url).setOnMp3DownloadListener(null);
		}
		
		// mediaUtil is null for tools entries and when access was denied, so the player is paused,
		// stopped and released only when one was created.
		if (mediaUtil != null) {
			pauseMp3();
			mediaUtil.stopMp3();
			mediaUtil.releasePlayer();
		}
		
		// DownloadTaskList is a separate registry keyed by the same URL, and its listener is
		// removed here too.
		DownloadTask downloadTask = DownloadTaskList.getInstance().getTask(yaocai.url);
		
		if (downloadTask != null) {
			downloadTask.removeListener();
		}
		
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}
	}
}
