/*
 * Holds the relative URL of an audio file to fetch, plus a state field.
 */
package cn.garvetor.app.http;

/**
 * 类说明：下载歌曲、声音等的任务
 * 
 * 
 */
public class Mp3DownloadTask {
	/**
	 * 下载链接
	 */
	public String downloadUrl;
	public int downloadState;

	public Mp3DownloadTask(String url) {
		downloadUrl = url;
	}
}
