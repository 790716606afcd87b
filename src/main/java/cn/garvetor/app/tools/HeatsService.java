package cn.garvetor.app.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garvetor.app.compoment.HeatRequestEntity;
import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.compoment.SimpleHttpEntity;
import cn.garvetor.app.http.HttpSessionRequest;
import cn.garvetor.app.http.SimpleHttpCallback;
import cn.garvetor.app.ui.AppMainActivity;

/**
 * 心跳服务
 *
 */
public class HeatsService {

	private static HeatsService instance;

	public static HeatsService getInstance(Context ctx) {
		if (instance == null) {
			instance = new HeatsService(ctx);
		}
		return instance;
	}

	private Handler handler;
	private Context context;

	public HeatsService(Context ctx) {
		context = ctx;
		// A Handler made this way uses the constructing thread's looper, so the delayed heartbeats
		// run on that thread.
		handler = new Handler();
	}

	/**
	 * Returns -1 only when a logged-in user has no device value; 0 is returned both when a
	 * heartbeat is scheduled and when nobody is logged in.
	 */
	public int sendHeatInLooper() {
		if (MTPApplication.user != null && !TextUtils.isEmpty(MTPApplication.user.id)) {
			if (TextUtils.isEmpty(MTPApplication.user.device)) {
				return -1;
			}
			// The handler holds only the one pending heartbeat: it is dropped before the next is
			// posted, so every call joins the one loop, where each reply schedules the next 3 s later.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					sendAHeat();
				}
			}, 1000*3);
		}
		return 0;
	}
	
	private void sendAHeat() {
		HeatRequestEntity req = new HeatRequestEntity();
		req.addParam("account", MTPApplication.user.account);
		req.addParam("device", MTPApplication.user.device);
		HttpSessionRequest.request(req, new SimpleHttpCallback() {
			
			@Override
			public void onSuccess(SimpleHttpEntity entity) {
				sendHeatInLooper();
			}
			
			@Override
			public void onFailue(int code, SimpleHttpEntity entity) {
				// Error 1002 ends the loop, and drops a heartbeat posted while this one was under
				// way: the user is cleared and the main screen opens with type "relogin". Every
				// other failure keeps the heartbeat going.
				if (entity.error_code == 1002) {// 为1002时，表示账号在其他设备登录
					handler.removeCallbacksAndMessages(null);
					if (entity.msg == null) {
						entity.msg = "账号在其他设备上登录了，请重新登录";
					}
					Toast.makeText(context, entity.msg, Toast.LENGTH_SHORT).show();
					MTPApplication.user.clearData(context);
					MTPApplication.user = null;
					Intent intent = new Intent(context, AppMainActivity.class);
					intent.putExtra("type", "relogin");
					// NEW_TASK is needed because the context may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} else {
					sendHeatInLooper();
				}
			}
		});
	}

}
