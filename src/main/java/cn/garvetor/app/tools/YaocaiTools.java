/*
 * Parses the text Tools.readFromAsset returns for "yaocaidatas" into a list of item records with
 * the shared Gson, once, on the first getInstance call, and serves that list to callers.
 * findEntityById scans the list in order and returns the first record whose id equals the given
 * one, or null for a null id or no match.
 */
package cn.garvetor.app.tools;

import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.compoment.YaocaiDataEntity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class YaocaiTools {

	/**
	 * 存放药材数据
	 */
	private List<YaocaiDataEntity> entitys;
	
	private static YaocaiTools instance;
	public static YaocaiTools getInstance(){
		if(instance==null){
			instance=new YaocaiTools();
		}
		return instance;
	}
	
	/**
	 * 读取药材数据
	 */
	public YaocaiTools(){
		//从assets读取文件内容
		String jsonStr=Tools.readFromAsset(MTPApplication.context, "yaocaidatas");
		//转成集合
		Type listType = new TypeToken<List<YaocaiDataEntity>>(){}.getType();
		entitys= GSONTool.getInstance().gson.fromJson(jsonStr, listType);
	}
	
	/**
	 * 获取集合
	 * @return
	 */
	public List<YaocaiDataEntity> getEntitys(){
		return entitys;
	}
	
	/**
	 * 根据ID查找药材
	 * @return
	 */
	public YaocaiDataEntity findEntityById(String id){
		if(id!=null){
			for(int i=0;i<entitys.size();i++){
				if(entitys.get(i).id!=null && entitys.get(i).id.equals(id)){
					return entitys.get(i);
				}
			}
		}
		return null;
	}
}
