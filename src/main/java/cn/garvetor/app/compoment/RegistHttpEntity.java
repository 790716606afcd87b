/*
 * Registration request; its constructor sets op to the user register path.
 */
package cn.garvetor.app.compoment;

public class RegistHttpEntity extends SimpleHttpEntity {

	public RegistHttpEntity() {
		op = "/User/register.json";
	}

}
