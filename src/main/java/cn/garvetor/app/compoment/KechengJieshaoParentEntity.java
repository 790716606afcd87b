/*
 * Groups KechengJieshaoEntity items under a name and tag; toString gives tag, space, name.
 */
package cn.garvetor.app.compoment;

public class KechengJieshaoParentEntity extends BaseEntity {
	public String name;
	public String tag;
	public KechengJieshaoEntity[] content;

	@Override
	public String toString() {
		return tag + " " + name;
	}

	

}
