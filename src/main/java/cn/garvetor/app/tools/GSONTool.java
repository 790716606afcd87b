/*
 * Wraps Gson for entity JSON. A lazily created shared instance holds a Gson with default settings,
 * and a second method fills an existing entity from JSON.
 */
package cn.garvetor.app.tools;

import cn.garvetor.app.compoment.BaseEntity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class GSONTool {

	public GsonBuilder builder;
	public Gson gson;

	private static GSONTool instance;

	public static GSONTool getInstance() {
		if (instance == null) {
			instance = new GSONTool();
		}
		return instance;
	}

	public GSONTool() {
		builder = new GsonBuilder();
		gson = builder.create();
	}

	/**
	 * 将传进来的实体对象转成json字符串
	 * @param object 实体对象
	 * @return json字符串
	 */
	public String toJSONString(BaseEntity object) {
		return gson.toJson(object);
	}

	/**
	 * 将传进来的对象转换成实体对象
	 * @param jsonStr json字符串
	 * @param object 实体对象
	 */
	public void toJsonEntity(String jsonStr, final BaseEntity object) {
		// A fresh Gson whose InstanceCreator hands back the passed object makes fromJson write the
		// parsed fields into that object rather than a new one, which is why the return value can
		// be dropped.
		new GsonBuilder().registerTypeAdapter(object.getClass(), new InstanceCreator<BaseEntity>() {
			public BaseEntity createInstance(Type type) {
				return object;
			}
		}).create().fromJson(jsonStr, object.getClass());
	}
}
