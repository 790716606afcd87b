/*
 * Advertisement record pairing an image URL with a link URL.
 */
package cn.garvetor.app.compoment;

/**
 * AdEntity广告结构
 */
public class AdEntity extends BaseEntity {
	public String imgUrl;
	public String linkUrl;
}
