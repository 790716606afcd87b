/*
 * Logs any uncaught exception with its thread's name, then passes it to the default handler
 * captured at construction. It must therefore be built before it is installed as the default.
 */
package cn.garvetor.app.tools;

import android.util.Log;

/**
 * Logs a crash, then hands it on to the handler that was the default before this one.
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("mtp", "uncaught exception in " + thread.getName(), ex);
		// With no earlier default handler, the crash is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
