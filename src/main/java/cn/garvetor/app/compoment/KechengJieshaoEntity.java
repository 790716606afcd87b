/*
 * Named, tagged list of content lines; toString numbers them one per line, so ["a","b"] gives
 * "1.a\n2.b".
 */
package cn.garvetor.app.compoment;

public class KechengJieshaoEntity extends BaseEntity {
	public String name;
	public String tag;
	public String content[];

	@Override
	public String toString() {
		String str = "";
		for (int i = 0; i < content.length; i++) {
			if (i != 0) {
				str += "\n";
			}
			str += (i+1) + "."+content[i];
		}
		return str;
	}
}
