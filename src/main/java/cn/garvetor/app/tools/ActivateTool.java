/*
 * Runs the account activation exchange with the server. setToActivate sends the current account
 * and the given content behind a modal progress dialog, and either reply dismisses the dialog,
 * shows a toast and finishes the calling activity. check sends only the account and leaves the
 * reply to the caller's callback. Both read the account from MTPApplication.user.
 */
package cn.garvetor.app.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import cn.garvetor.app.compoment.CheckUserHttpEntity;
import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.compoment.SimpleHttpEntity;
import cn.garvetor.app.http.ActivateUserHttpEntity;
import cn.garvetor.app.http.HttpSessionRequest;
import cn.garvetor.app.http.SimpleHttpCallback;

public class ActivateTool {

	/**
	 * 请求验证
	 * @param context
	 * @param content
	 */
	public static void setToActivate(final Activity context, String content) {
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setMessage("正在进行验证...");
		// Neither back nor an outside touch can close the dialog, so it stays up until one of the
		// callbacks dismisses it.
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		ActivateUserHttpEntity req = new ActivateUserHttpEntity();
		req.addParam("account", MTPApplication.user.account);
		req.addParam("content", content);
		HttpSessionRequest.request(req, new SimpleHttpCallback() {

					@Override
					public void onSuccess(SimpleHttpEntity entity) {
						progress.dismiss();
						Toast.makeText(context, "验证成功", Toast.LENGTH_SHORT).show();
						// Only success records activateStatus as 1 and sets RESULT_OK before
						// finishing; the failure path finishes without calling setResult.
						MTPApplication.activateStatus = 1;
						context.setResult(Activity.RESULT_OK);
						context.finish();
					}

					@Override
					public void onFailue(int code, SimpleHttpEntity entity) {
						progress.dismiss();
						Toast.makeText(context,
								"验证失败:" + entity.error_code + ":" + entity.msg,
								Toast.LENGTH_SHORT).show();
						context.finish();
					}
				});
	}

	
	/**
	 * 检查是否已经验证
	 * @param callback
	 */
	public static void check(SimpleHttpCallback callback){
		CheckUserHttpEntity req = new CheckUserHttpEntity();
		req.addParam("account", MTPApplication.user.account);
		HttpSessionRequest.request(req, callback);
	}
}
