/*
 * One list entry: isGroup marks divider rows, while other entries carry a url and text fields.
 */
package cn.garvetor.app.compoment;

public class YaocaiDataEntity extends BaseEntity {
	public String id;
	public String name;
	public String url;
	public String mark;
	public String group;
	public boolean isGroup;
	public String tips;
	public String timing;
	public String content;
}
