/*
 * Downloads an audio file into a cache path derived from its relative path, appending that path to
 * the server base URL, and reports progress, success and failure on the handler's thread. After
 * each read the worker sends a what=1 message carrying the listener in obj and the byte counts in
 * a Bundle, which handleMessage unpacks into onProgress(long, long). An existing cache file
 * short-circuits to onSuccess on the caller's thread.
 */
package cn.garvetor.app.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.garvetor.app.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Mp3DownloadTools {

	/**
	 * Like the other static handlers, it binds to the Looper of the thread that loads this class.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				MDownloadStateListener listener = (MDownloadStateListener) msg.obj;
				Bundle data = msg.getData();
				long currentData = data.getLong("currentData");
				long totalData = data.getLong("totalData");
				listener.onProgress(currentData, totalData);
				break;

			default:
				break;
			}
		}
	};

	public static void download(final Mp3DownloadTask task, final MDownloadStateListener listener) {
		final String output = Tools.createCachePath(task.downloadUrl);
		if (new File(output).exists() && listener != null) {
			listener.onSuccess(output);
			return;
		}
		new Thread() {
			public void run() {
				super.run();
				try {
					URL url = new URL(HttpUrl.HTTP_URL + task.downloadUrl);
					HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					httpConn.connect();
					InputStream cin = httpConn.getInputStream();
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					// getContentLength returns -1 when the server sends no length, so totalData
					// can be -1 and listeners must not divide by it blindly.
					long totalData = httpConn.getContentLength();
					long currentData = 0;
					while ((len = cin.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
						// Example: a 3000-byte body read as 1024, 1024 and 952 bytes reports
						// progress of 1024, 2048 and then 3000.
						currentData += len;
						if (listener != null) {
							Bundle data = new Bundle();
							data.putLong("currentData", currentData);
							data.putLong("totalData", totalData);
							Message msg = handler.obtainMessage(1, listener);
							msg.setData(data);
							handler.sendMessage(msg);
						}
					}
					cin.close();
					byte[] fileData = outStream.toByteArray();
					FileOutputStream fos = new FileOutputStream(output);
					fos.write(fileData);
					fos.close();
					outStream.close();
					if (listener != null) {
						handler.post(new Runnable() {
							public void run() {
								listener.onSuccess(output);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						handler.post(new Runnable() {
							public void run() {
								listener.onFailue();
							}
						});
					}
				}
			}

		}.start();
	}

	public static interface MDownloadStateListener {
		void onSuccess(String path);

		void onProgress(int percent);

		void onProgress(long currentData, long totalData);

		void onFailue();
	}
}
