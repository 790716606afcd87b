/*
 * Request whose constructor sets op to the validate check path.
 */
package cn.garvetor.app.compoment;

public class VerificationCodeLoginEntity extends SimpleHttpEntity {
	public VerificationCodeLoginEntity() {
		op = "/validate/check.json";
	}
}
