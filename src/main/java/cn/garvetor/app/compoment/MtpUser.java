/*
 * Logged-in user record, saved with GSON as one JSON string under user_json in the private "user"
 * SharedPreferences file. saveData writes it, getData restores it, and clearData and logout wipe
 * it.
 */
package cn.garvetor.app.compoment;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garvetor.app.tools.GSONTool;

public class MtpUser extends BaseEntity {
	public String id;
	public String account;
	public int type;
	public int status;
	public String created_at;
	public String updated_at;
	public String device;
	public String openid;
	public String access_code;
	/**
	 *  登出后<br>
	 *  1.清除sharepreference存储的信息<br>
	 *  2.将运行的user中id值清空，以及状态清空<br>
	 */
	public void logout(Context context) {
		id = null;
		MTPApplication.activateStatus = 0;
		clearData(context);
	}
	
	public void saveData(Context context) {
		String userJson = GSONTool.getInstance().gson.toJson(this);
		SharedPreferences share = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("user_json", userJson);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	/**
	 * Returns null when nothing is stored, since Gson's fromJson yields null for a null string.
	 */
	public static MtpUser getData(Context context) {
		MtpUser user = null;
		SharedPreferences share = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		if (share != null) {
			String json = share.getString("user_json", null);
			user = GSONTool.getInstance().gson.fromJson(json, MtpUser.class);
		}
		return user;
	}
	
	public void clearData(Context context) {
		SharedPreferences share = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		// clear removes every key in the "user" file, including the tag and sid that User writes
		// there.
		editor.clear();
		editor.commit();
	}
}
