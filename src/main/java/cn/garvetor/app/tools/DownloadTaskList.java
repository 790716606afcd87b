package cn.garvetor.app.tools;

import java.util.HashMap;

/**
 * 下载任务列表
 * 
 */
public class DownloadTaskList {
	/**
	 * Keyed by download URL, so the map holds at most one task per URL.
	 */
	public HashMap<String, DownloadTask> taskList;
	private static DownloadTaskList instance;

	public static DownloadTaskList getInstance() {
		if (instance == null) {
			instance = new DownloadTaskList();
		}
		return instance;
	}

	public DownloadTaskList() {
		taskList = new HashMap<String, DownloadTask>();
	}

	/**
	 * 添加下载任务
	 * @param task
	 */
	public void addTask(DownloadTask task) {
		// For a known URL the stored task is kept and the passed one is not stored; a failed
		// stored task has its startTime reset to 0 and waits to start again.
		if (taskList.containsKey(task.downloadUrl)) {
			if (taskList.get(task.downloadUrl).state == DownloadTask.STATE_FAILUE) {
				taskList.get(task.downloadUrl).startTime = 0;
				taskList.get(task.downloadUrl).state = DownloadTask.STATE_WAIT;
			}
		} else {
			taskList.put(task.downloadUrl, task);
		}
		// Starts the stored task, so a URL downloads once however often it is added.
		startTask(taskList.get(task.downloadUrl));
	}

	/**
	 * 开始下载任务
	 * @param task
	 */
	public void startTask(DownloadTask task) {
		if (task.state == DownloadTask.STATE_WAIT) {
			task.start();
		}
	}
	
	/**
	 * 获取下载任务
	 * @param path
	 * @return
	 */
	public DownloadTask getTask(String path){
		return taskList.get(path);
	}
	
	/**
	 * 删除任务
	 * @param task
	 */
	public void removeTask(DownloadTask task){
		taskList.remove(task.downloadUrl);
	}

}
