/*
 * Login request; sets op to the user login path and holds an MtpUser in data.
 */
package cn.garvetor.app.compoment;

public class LoginHttpEntity extends SimpleHttpEntity {
	public MtpUser data;

	public LoginHttpEntity() {
		op = "/User/login.json";
	}
}
