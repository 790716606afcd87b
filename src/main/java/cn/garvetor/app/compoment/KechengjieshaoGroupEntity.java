/*
 * Top level of the nested course data: a name plus parent entries, each holding item entries.
 */
package cn.garvetor.app.compoment;

public class KechengjieshaoGroupEntity extends BaseEntity {
	public String name;
	public KechengJieshaoParentEntity[] content;
}
