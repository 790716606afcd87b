/*
 * Downloads a URL to a local file on a new thread and reports the file path through a listener on
 * the handler's thread. If the output file already exists, the listener is called at once on the
 * caller's thread and nothing is fetched, so an existing file counts as a complete cached copy.
 */
package cn.garvetor.app.http;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTools {
	

	static Handler handler = new Handler();

	public static void download(final String path, final String output, final ImageDownloadStateListener listener) {
		if (new File(output).exists() && listener != null) {
			listener.onSuccess(output);
			return;
		}
		new Thread() {
			public void run() {
				super.run();
				try {
					URL url = new URL(path);
					HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					httpConn.connect();
					InputStream cin = httpConn.getInputStream();
					// The whole body is buffered in memory and written to the file only after the
					// read loop ends, so a read failure leaves no file behind.
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = cin.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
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

	public static interface ImageDownloadStateListener {
		void onSuccess(String path);

		void onFailue();
	}
}
