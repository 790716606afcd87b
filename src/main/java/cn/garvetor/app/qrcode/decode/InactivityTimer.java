/*
 * Finishes the given activity after five minutes (300000 ms) without a call to onActivity. Each
 * call cancels the pending finish and posts a new one, so at most one is ever waiting.
 */
package cn.garvetor.app.qrcode.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 一段时间(5分钟)没有扫描结果就关闭界面,省电
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
	}

	/** 有扫描结果,重新计时 */
	public void onActivity() {
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public void onResume() {
		onActivity();
	}

	public void onPause() {
		// Nothing is pending while the activity is paused; onResume starts a full five minutes
		// again.
		handler.removeCallbacks(finishTask);
	}

	public void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
