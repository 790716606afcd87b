/*
 * Plain data holder with image, name, job and content strings.
 */
package cn.garvetor.app.compoment;

public class JiangShiEntity extends BaseEntity {
	public String image;
	public String name;
	public String job;
	public String content;
}
