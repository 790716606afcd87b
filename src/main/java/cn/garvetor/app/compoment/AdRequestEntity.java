/*
 * Request entity whose op is the advertising path, with AdEntity records as data.
 */
package cn.garvetor.app.compoment;

/**
 * 广告请求结构
 */
public class AdRequestEntity extends SimpleHttpEntity{
	public AdRequestEntity() {
		super();
		op = "/Advertising/get.json";
	}
	
	public AdEntity[] data;
}
