package cn.garvetor.app.compoment;

/**
 * Description: 当折叠收缩List时项显示结构
 */
public class ClazzItemEntity {
	/*item类型：1=分类 2=子类*/
	public int type;
	/**
	 * Not a BaseEntity, so instances are not Serializable.
	 */
	public String label;
}
