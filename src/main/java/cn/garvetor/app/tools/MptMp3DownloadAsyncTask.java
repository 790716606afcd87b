/*
 * Downloads a file from HttpUrl.HTTP_URL plus the given path on an AsyncTask, storing it at the
 * cache path Tools.getDownloadCachePath gives for that path, and reports to an optional listener.
 * doInBackground calls onPostExecute itself with the local path or "failue" and returns null. The
 * framework's own later call to onPostExecute therefore carries null and reports nothing. Listener
 * calls are posted through a Handler built in the constructor, so the task must be created on a
 * thread that has a Looper.
 */
package cn.garvetor.app.tools;

import android.os.AsyncTask;
import android.os.Handler;

import cn.garvetor.app.http.HttpUrl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MptMp3DownloadAsyncTask extends AsyncTask<String, Integer, String> {
	public String downloadUrl;
	public String describe;
	public boolean isExcuted;

	private Handler handler;
	private OnMp3DownloadListener mp3Listener;

	public MptMp3DownloadAsyncTask(String downloadUrl, String describe) {
		super();
		handler = new Handler();
		this.downloadUrl = downloadUrl;
		this.describe = describe;
	}

	@Override
	protected String doInBackground(String... params) {
		isExcuted = true;
		String output = Tools.getDownloadCachePath(downloadUrl)
				.getAbsolutePath();
		// 判断如果有缓存
		if (new File(output).exists()) {
			onPostExecute(output);
			return null;
		}

		try{
			URL url = new URL(HttpUrl.HTTP_URL + downloadUrl);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.connect();
			InputStream cin = httpConn.getInputStream();
			// The whole body is buffered in memory, and the cache file is opened only after the
			// read completes, so a failed read leaves no file at the cache path.
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// -1 when the reply has no Content-Length header, as with chunked transfer.
			long totalData = httpConn.getContentLength();
			long currentData = 0;
			while ((len = cin.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
				currentData += len;
				// 进度条
				int progress = (int) (((float) currentData / totalData) * 100);
				publishProgress(progress);
			}
			cin.close();
			byte[] fileData = outStream.toByteArray();
			
			// 将文件存到本地缓存
			FileOutputStream fos = new FileOutputStream(output);
			fos.write(fileData);
			fos.flush();
			fos.close();
			
			outStream.flush();
			outStream.close();
			onPostExecute(output);
		} catch (Exception e) {
			e.printStackTrace();
			onPostExecute("failue");
		}

		return null;
	}

	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		if (mp3Listener != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (result != null) {
						if (!result.equals("failue")) {
							mp3Listener.onSuccess(result);
						} else {
							mp3Listener.onFailue();
						}
					}
				}
			});
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (mp3Listener != null) {
			mp3Listener.onProgress(values[0]);
		}
	}

	public void setOnMp3DownloadListener(OnMp3DownloadListener listener) {
		mp3Listener = listener;
	}

	public interface OnMp3DownloadListener {
		public void onProgress(int progress);

		public void onSuccess(String localUrl);

		public void onFailue();
	}

}
