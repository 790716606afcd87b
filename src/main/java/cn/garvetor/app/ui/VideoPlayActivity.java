/*
 * Plays one course video, downloading it first when no cached copy exists. onCreate reads the
 * VideoItemEntity and plays the file from Tools.getDownloadCachePath if it is there. Otherwise it
 * shows the controller and reattaches to any download kept in the shared MTPApplication.tasks map
 * under the video's path. Tapping mediaPlay starts a new MptMp3DownloadAsyncTask and stores it in
 * that map. The task's listener updates the progress bar, starts playback on success, and removes
 * the task from the map on success or failure. onDestroy detaches the listener so a running
 * download stops calling into this activity.
 */
package cn.garvetor.app.ui;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.compoment.VideoItemEntity;
import cn.garvetor.app.tools.MptMp3DownloadAsyncTask;
import cn.garvetor.app.tools.Tools;

import java.io.File;

@SuppressLint("HandlerLeak")
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private VideoItemEntity entity;
	private VideoView videoView;
	private ImageView mediaPlay;
	private ProgressBar downloadProgress;
	/**
	 * Holds the download found in the shared map or started here. It stays null when the video was
	 * already cached and nothing was tapped.
	 */
	private MptMp3DownloadAsyncTask task;
	private View videoController;
	private View progressContainer;
	/**
	 * Set in onPrepared and null until the video is ready, which keeps onConfigurationChanged in
	 * its full-size branch.
	 */
	private MediaPlayer mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play);
		setTitle("播放视频");
		addBack();
		entity = (VideoItemEntity) getIntent().getSerializableExtra("video");
		videoController = findViewById(R.id.videoController);
		mediaPlay = (ImageView) findViewById(R.id.mediaPlay);
		mediaPlay.setOnClickListener(this);
		videoView = (VideoView) findViewById(R.id.videoView);
		MediaController mc = new MediaController(this);
		videoView.setMediaController(mc);
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		downloadProgress = (ProgressBar) findViewById(R.id.downloadProgress);
		progressContainer = findViewById(R.id.progressContainer);
		File videoFile = Tools.getDownloadCachePath(entity.path);
		if (videoFile.exists()) {
			videoView.setVideoPath(videoFile.getAbsolutePath());
			videoView.requestFocus();
			videoView.start();
		} else {
			videoController.setVisibility(View.VISIBLE);
			task = getTask();
			// A task still running from an earlier visit is reattached, so its progress and result
			// reach this screen.
			if (task != null) {
				setOnDownloadListener(task);
			}
		}
	}

	public void onClick(View v) {
		if (v == mediaPlay) {
			downloadTask();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The position is in milliseconds and comes back as a seek in onRestoreInstanceState.
		outState.putLong("time", videoView.getCurrentPosition());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		long sec = outState.getLong("time");
		videoView.seekTo((int) sec);
		super.onRestoreInstanceState(outState);
	}

	private void pause(View v) {
		videoView.pause();
		// The only caller passes mediaPlay, so tag 2 is set on the play button.
		v.setTag(2);
		mediaPlay.setImageResource(android.R.drawable.ic_media_play);
	}

	/** 获取下载任务 */
	private MptMp3DownloadAsyncTask getTask() {
		return MTPApplication.tasks.get(entity.path);
	}

	/** 开始 重新 更新下载任务 */
	private void downloadTask() {
		task = new MptMp3DownloadAsyncTask(entity.path, entity.title);
		setOnDownloadListener(task);
		task.execute();
		// Stored by path, so getTask finds this task if the activity is recreated while the
		// download runs.
		MTPApplication.tasks.put(entity.path, task);
	}

	private void setOnDownloadListener(final MptMp3DownloadAsyncTask task) {
		showMp3DownloadProgress();
		task.setOnMp3DownloadListener(new MptMp3DownloadAsyncTask.OnMp3DownloadListener() {
			public void onSuccess(String output) {
				// A result that arrives after the user has left the screen is not played.
				if (!isFinishing()) {
					goneMp3DownloadProgress();
					startVideo(output);
					// The finished task leaves the shared map, so a later visit does not reattach
					// to it.
					MTPApplication.tasks.remove(task.downloadUrl);
				}

			}

			public void onProgress(int p) {
				downloadProgress.setProgress(p);
			}

			public void onFailue() {
				Toast.makeText(getApplicationContext(), "由于网络问题，下载失败", Toast.LENGTH_SHORT).show();
				goneMp3DownloadProgress();
				MTPApplication.tasks.remove(task.downloadUrl);
			}

		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int sw = dm.widthPixels;
		int sh = dm.heightPixels;
		// Resizing needs the video's dimensions, so it waits until onPrepared has set mp.
		if (sw > sh && mp != null) {
			setNoTitle();
			float screenRatio = (float) sw / sh;
			float videoRatio = (float) mp.getVideoWidth() / mp.getVideoHeight();
			int height, width;
			// Fits the video inside the screen while keeping its aspect ratio. A 640x480 video
			// (1.33) on a 1920x1080 screen (1.78) is limited by height: scale 1080/480 = 2.25,
			// giving 1440x1080. A 1920x800 video (2.4) is limited by width instead: scale 1.0,
			// giving 1920x800.
			if (screenRatio > videoRatio) {
				float scale = (float) sh / mp.getVideoHeight();
				height = sh;
				width = (int) (scale * mp.getVideoWidth());
			} else {
				float scale = (float) sw / mp.getVideoWidth();
				width = sw;
				height = (int) (scale * mp.getVideoHeight());
			}
			rl.width = width;
			rl.height = height;
			videoView.setLayoutParams(rl);
		} else {
			// In portrait, or before the video is prepared, the title shows and the view fills its
			// parent.
			showTitle();
			rl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			rl.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			videoView.setLayoutParams(rl);
		}
	}

	private void startVideo(String output) {
		try {
			videoView.setVideoPath(output);
			videoView.start();
			videoView.requestFocus();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void showMp3DownloadProgress() {
		downloadProgress.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.VISIBLE);
	}

	private void goneMp3DownloadProgress() {
		downloadProgress.setVisibility(View.GONE);
		progressContainer.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing also switches the button to the play icon.
		if (videoView != null && videoView.isPlaying()) {
			pause(mediaPlay);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.pause();
		videoView.stopPlayback();
		if (task != null) {
			// Without this, a download still running would call views of this destroyed activity.
			// The task itself stays in the shared map.
			task.setOnMp3DownloadListener(null);
		}
	}

	public void onCompletion(MediaPlayer m) {
		// Reaching the end of playback closes the screen.
		finish();
	}

	public void onPrepared(MediaPlayer mp) {
		this.mp = mp;
	}

}
