/*
 * Video entry with title, path and creation time; VideoListAdapter shows the title.
 */
package cn.garvetor.app.compoment;

public class VideoItemEntity extends BaseEntity {
	public String title;
	public String path;
	public String created_at;
}
