/*
 * One page of content, shown as an article, a question or images according to type.
 */
package cn.garvetor.app.compoment;

public class CaidanDataEntity extends BaseEntity {
	public String id;
	public String title;
	/**
	 * 题目类型： 1=图文，2=问答，3=图片
	 */
	public int type;
	/**
	 * String 图片链接 
	 */
	public String[] images;
	public String question;
	public String answer;
	public String article;
}
