package cn.garvetor.app.compoment;

import cn.garvetor.app.tools.GSONTool;

/**
 * Reminder record with a time range, memo, title and repeat setting; toJsonString serialises its
 * fields with GSON.
 */
public class WarnCauseEntity extends BaseEntity {
	public static final int REPEAT_NEVER = 0;
	public static final int REPEAT_PERDAY = 1;
	public static final int REPEAT_PERWEEK = 2;
	public static final int REPEAT_TWOWEEK = 3;
	public static final int REPEAT_PERMONTH = 4;
	public static final int REPEAT_PERYEAR = 5;
	public String id;
	public String gid;
	public String isNeedWarn;
	public String startTime;
	public String endTime;
	public String memorandum;
	public String title;
	public String repeatTag;
	public WarnCauseEntity(){
		// The id is the creation time in milliseconds, so two records built in the same
		// millisecond share an id.
		id = String.valueOf(System.currentTimeMillis());
	}
	public String toJsonString(){
		return GSONTool.getInstance().gson.toJson(this);
	}
}
