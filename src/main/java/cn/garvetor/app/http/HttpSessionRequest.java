/*
 * Sends API requests as form-encoded POSTs on a background pool and reports the outcome through a
 * SimpleHttpCallback on the thread owning the static Handler. request wraps the entity and
 * callback in a RequestRunnable. run builds the URL from the base index.php path plus entity.op,
 * posts entity.getParams as UTF-8 form fields, and parses a 200 reply with GSON into the same
 * class as the request. The callbacks receive that parsed reply, not the original entity.
 * getmultipart separately turns the same parameter map into a multipart body.
 */
package cn.garvetor.app.http;

import android.os.Handler;
import android.util.Log;

import cn.garvetor.app.compoment.SimpleHttpEntity;
import cn.garvetor.app.tools.GSONTool;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 类说明： http请求任务，此方法最终是放在一个线程池中的.
 * 
 * 
 */
public class HttpSessionRequest {
	public static final String URL = HttpUrl.HTTP_URL + "index.php";
	public static final int REQUEST_SUCCESS = 200;
	public static final int REQUEST_FAILUE = -1;
	/****
	 * http连接超时时间
	 */
	public static int socke_timeout = 60000;
	public static int connecttimeout = 60000;
	/**
	 * Handler() binds to the Looper of the thread that first loads this class, so that must be a
	 * thread with a Looper, normally the main thread.
	 */
	private static Handler handler = new Handler();

	/**
	 * 异步请求，结果在主线程回调
	 */
	public static void request(SimpleHttpEntity entity, SimpleHttpCallback callback) {
		if (entity != null) {
			RequestRunnable rr = new RequestRunnable();
			rr.requestTask(entity, callback);
			ClientPool.getInstance().submit(rr);
		} else if (callback != null) {
			// A null entity fails at once with -1 and a null entity, on the caller's thread rather
			// than via the handler.
			callback.onFailue(REQUEST_FAILUE, null);
		}
	}

	public static class RequestRunnable implements Runnable {
		SimpleHttpEntity entity;
		SimpleHttpCallback callback;
		/**
		 * Written on the pool thread and read by the posted callbacks; holds the HTTP code, or -1
		 * once any failure path is taken.
		 */
		public int status;

		@Override
		public void run() {
			try {
				HttpParams params = new BasicHttpParams();
				// 设置连接超时时间
				params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connecttimeout);
				// 设置读取超时时间
				params.setParameter(CoreConnectionPNames.SO_TIMEOUT, socke_timeout);
				DefaultHttpClient httpclient = new DefaultHttpClient(params);
				httpclient.setHttpRequestRetryHandler(new RetryHandler());
				// Prepare a request object
				HttpPost post = new HttpPost(URL + entity.op);
				ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (String key : entity.getParams().keySet()) {
					// Every parameter value must be non-null: toString on null throws, and that
					// exception is not among those caught below, so the callback would never run.
					pairs.add(new BasicNameValuePair(key, entity.getParams().get(key).toString()));
				}
				post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
				Log.d("mtpRequest send", URL + entity.op + entity.toUrlString());
				// Execute the request
				HttpResponse response = httpclient.execute(post);
				status = response.getStatusLine().getStatusCode();
				Log.d("mtpRequest status", "status:" + status);
				if (status == REQUEST_SUCCESS) {
					String res = EntityUtils.toString(response.getEntity());
					Log.d("mtpRequest res", entity.op + "[]" + res);
					SimpleHttpEntity reply = GSONTool.getInstance().gson.fromJson(res, entity.getClass());
					if (reply == null) {
						throw new JsonSyntaxException("empty reply");
					}
					entity = reply;
					// An error_code other than 0 reaches onFailue with status still 200 and the
					// parsed reply, letting callers read the server's error.
					if (entity.error_code == 0) {
						if (callback != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									callback.onSuccess(entity);
								}
							});
						}
					} else {
						if (callback != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									callback.onFailue(status, entity);
								}
							});
						}
					}
				} else {
					// Any non-200 HTTP code is reported as -1, so the real code is not passed on.
					status = REQUEST_FAILUE;
					if (callback != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onFailue(status, entity);
							}
						});
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				status = REQUEST_FAILUE;
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailue(status, entity);
						}
					});
				}
			} catch (IOException | JsonParseException e) {
				e.printStackTrace();
				status = REQUEST_FAILUE;
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailue(status, entity);
						}
					});
				}
			}
		}

		public void requestTask(SimpleHttpEntity entity, SimpleHttpCallback callback) {
			this.entity = entity;
			this.callback = callback;
		}
	}

	public static class RetryHandler implements HttpRequestRetryHandler {

		@Override
		public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
			// Returns true for attempts 1 to 3, so an I/O failure gets up to three retries before
			// the fourth failure stops it.
			if (executionCount > 3) {
				Log.d("mtp", "retry more than 3 times");
				return false;
			} else {
				Log.d("mtp", "retry at " + executionCount + " times");
				return true;
			}
		}
	}

	public static MultipartEntity getmultipart(SimpleHttpEntity entity) {
		MultipartEntity multipart = new MultipartEntity();
		HashMap<String, Object> requestmap = entity.getParams();
		for (String key : requestmap.keySet()) {
			if (key != null && requestmap.get(key) != null) {
				try {
					// Each value is URL-encoded before wrapping. Null keys or values are skipped,
					// and a part whose encoding fails is logged and left out.
					multipart.addPart(key, new StringBody(URLEncoder.encode(requestmap.get(key).toString())));
				} catch (Exception e) {			
					e.printStackTrace();
				}			 
			}
		}
		return multipart;
	}
}
