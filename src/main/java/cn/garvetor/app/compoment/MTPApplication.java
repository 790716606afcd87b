/*
 * Application subclass that holds process-wide static state: screen metrics, activation status,
 * current user, context and the download tasks keyed by url. onCreate sets context, user, tasks
 * and the default exception handler.
 */
package cn.garvetor.app.compoment;

import android.app.Application;
import android.content.Context;

import cn.garvetor.app.tools.MptMp3DownloadAsyncTask;
import cn.garvetor.app.tools.MyUncaughtExceptionHandler;

import java.util.HashMap;

public class MTPApplication extends Application {
	public static float density;
	public static float scaledDensity;
	public static int screenWidth;
	public static int screenHeight;
	public static int activateStatus;
	public static MtpUser user;
	public static Context context;
	public static HashMap<String, MptMp3DownloadAsyncTask> tasks;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		user = MtpUser.getData(this);
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
		tasks = new HashMap<String, MptMp3DownloadAsyncTask>();
	}

	/**
	 * True only for a loaded user with an id and activateStatus equal to 1.
	 */
	public static boolean isActive() {
		return user != null && user.id != null && activateStatus == 1;
	}
}
