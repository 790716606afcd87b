/*
 * Tracks one download by its URL. createDownloadTask stores the URL and description and stamps the
 * start time. start marks the task as downloading and passes a new Mp3DownloadTask to
 * Mp3DownloadTools with the inner listener. That listener records the counts and the final state
 * on this object, then forwards each event to an outside listener that can be attached or removed
 * at any time. On success the task removes its URL from the shared DownloadTaskList map, while a
 * failed task stays there.
 */
package cn.garvetor.app.tools;

import cn.garvetor.app.http.Mp3DownloadTask;
import cn.garvetor.app.http.Mp3DownloadTools;

/**
 * 下载任务
 * 
 */
public class DownloadTask {
	public static final int STATE_WAIT = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_SUC = 2;
	public static final int STATE_FAILUE = -1;

	public String downloadUrl;
	public String describe;
	/** 1表示正在下载，2表示下载成功,-1为失败，0为等待 */
	public int state;
	public long startTime;
	public long current;
	public long total;
	public int progress;

	private Mp3DownloadTools.MDownloadStateListener onDownloadListener;

	public void createDownloadTask(String url, String des) {
		downloadUrl = url;
		describe = des;
		startTime = System.currentTimeMillis();
	}

	public void start() {
		state = STATE_DOWNLOADING;
		Mp3DownloadTask task = new Mp3DownloadTask(downloadUrl);
		Mp3DownloadTools.download(task, listener);
	}

	Mp3DownloadTools.MDownloadStateListener listener = new Mp3DownloadTools.MDownloadStateListener() {

		@Override
		public void onSuccess(String path) {
			state = STATE_SUC;
			DownloadTaskList.getInstance().taskList.remove(downloadUrl);
			if (onDownloadListener != null) {
				onDownloadListener.onSuccess(path);
			}
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onProgress(long current, long size) {
			DownloadTask.this.current = current;
			total = size;
			// Whole percent from the byte counts: 512 of 2048 gives 0.25 × 100 = 25.
			progress = (int) (((float) current / size) * 100);
			if (onDownloadListener != null) {
				onDownloadListener.onProgress(current, size);
			}

		}

		@Override
		public void onFailue() {
			state = STATE_FAILUE;
			if (onDownloadListener != null) {
				onDownloadListener.onFailue();
			}
		}
	};

	public void setOnDownloadListener(Mp3DownloadTools.MDownloadStateListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
		// A listener attached mid-download gets the last known counts at once instead of waiting
		// for the next report; total stays 0 until the first report arrives.
		if (total > 0) {
			this.onDownloadListener.onProgress(current, total);
		}
	}

	/**
	 * 移除监听
	 */
	public void removeListener() {
		if (onDownloadListener != null) {
			onDownloadListener = null;
		}
	}

}
