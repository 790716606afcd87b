/*
 * Response data with an image url, a proverbs text and a creation time.
 */
package cn.garvetor.app.compoment;

public class ZhenyanmanhuaData extends BaseEntity {
	public String url;
	public String proverbs;
	public String created_at;

}
