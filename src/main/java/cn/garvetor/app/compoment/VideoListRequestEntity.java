/*
 * Video list request; sets op to the video list path and holds items in data.
 */
package cn.garvetor.app.compoment;

public class VideoListRequestEntity extends SimpleHttpEntity {
	public VideoItemEntity[] data;

	public VideoListRequestEntity() {
		op = "/video/videolist.json";
	}
}
