/*
 * Static helpers shared by the screens: an exit dialog, a device id that survives restarts, cache
 * file paths derived from a url, reading an asset as text, a progress dialog, and full-width to
 * half-width conversion.
 */
package cn.garvetor.app.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;

import cn.garvetor.app.compoment.MTPApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class Tools {

	/**
	 * 询问是否退出. Inside a tab the question is asked by, and answered by finishing, the tab host.
	 */
	public static void exitAppAsk(Activity activity) {
		final Activity target = activity.getParent() != null ? activity.getParent() : activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(target);
		builder.setTitle("系统提示");
		builder.setMessage("确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				target.finish();
			}
		});
		// A null listener makes the cancel button just close the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * The device's ANDROID_ID, or where it has none a random id kept in the "device" preferences,
	 * so the same device always sends the same id.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The stored or new random id is used only when ANDROID_ID is missing; commit writes it
		// synchronously, so the next call reads the same value.
		if (id == null) {
			SharedPreferences share = context.getSharedPreferences("device", Context.MODE_PRIVATE);
			id = share.getString("id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				share.edit().putString("id", id).commit();
			}
		}
		return id;
	}

	/**
	 * 缓存路径: a file in the app's cache folder named by the MD5 of the url.
	 */
	public static String createCachePath(String url) {
		// Depends on MTPApplication.context being set; the same url always maps to the same file
		// name.
		return new File(MTPApplication.context.getCacheDir(), MD5.md5(url)).getAbsolutePath();
	}

	/**
	 * The cache path plus the url's suffix from its last '.', e.g. ".mp3".
	 */
	public static File getDownloadCachePath(String url) {
		String subfix = url.lastIndexOf(".") != -1 ? url.substring(url.lastIndexOf(".")) : "";
		return new File(createCachePath(url) + subfix);
	}

	public static String readFromAsset(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns -1 and only then decodes all the bytes as
			// UTF-8, so a multi-byte character split across chunks stays whole.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// Any read failure is printed and returns null, so callers must handle null.
			return null;
		}
	}

	public static ProgressDialog createProgressDialog(Context context, String message) {
		// The dialog is only built; the caller shows and dismisses it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}

	/**
	 * 全角转半角: U+3000 becomes a space and U+FF01–U+FF5E their ASCII forms.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// Subtracting 0xFEE0 maps the full-width block onto ASCII, e.g. U+FF21 'Ａ' becomes
				// U+0041 'A'; all other characters are left as they are.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
