/*
 * A log record with an id, a prompt text and a rating, turned into JSON by the shared Gson
 * instance.
 */
package cn.garvetor.app.compoment;

import cn.garvetor.app.tools.GSONTool;

public class ActionTestEntity extends BaseEntity {
	public String id;//日志ID
	public String remarks;//提示语
	public String rating;
	/**
	 * 生成Json字符串
	 */
	public String toJsonString(){
		return GSONTool.getInstance().gson.toJson(this);
	}
}
