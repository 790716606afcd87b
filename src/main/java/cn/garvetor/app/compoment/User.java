/*
 * Stores a sid and an integer tag, TAG_SINA or TAG_QQ, in the private "user" SharedPreferences
 * file, which MtpUser also uses. getData loads the values into this instance and falls back to tag
 * 0 and a null sid.
 */
package cn.garvetor.app.compoment;

import android.content.Context;
import android.content.SharedPreferences;

public class User extends BaseEntity {
	public static final int TAG_SINA = 0;
	public static final int TAG_QQ = 1;
	public String sid;
	public String uid;
	public int tag;

	public void logout(Context context) {
		sid = null;
		clearData(context);
	}

	public void saveData(Context context) {
		SharedPreferences share = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt("tag", tag);
		editor.putString("sid", sid);
		editor.commit();
	}

	public void getData(Context context) {
		SharedPreferences share = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		if (share != null) {
			tag = share.getInt("tag", 0);
			sid = share.getString("sid", null);
		}
	}

	/**
	 * Clearing wipes the whole file, including MtpUser's user_json entry.
	 */
	public void clearData(Context context) {
		SharedPreferences share = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.clear();
		editor.commit();
	}
}
