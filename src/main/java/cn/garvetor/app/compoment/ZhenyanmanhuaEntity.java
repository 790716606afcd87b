/*
 * Request that sets op to the cartoon fetch path; data holds a ZhenyanmanhuaData.
 */
package cn.garvetor.app.compoment;

public class ZhenyanmanhuaEntity extends SimpleHttpEntity {
	public ZhenyanmanhuaData data;

	public ZhenyanmanhuaEntity() {
		op = "/cartoon/getCartoon.json";
	}

}
