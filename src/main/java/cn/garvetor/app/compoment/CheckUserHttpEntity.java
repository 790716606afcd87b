/*
 * Request entity whose op is the user check path, with a single string as data.
 */
package cn.garvetor.app.compoment;

public class CheckUserHttpEntity extends SimpleHttpEntity {
	public CheckUserHttpEntity(){
		super();
		op = "/User/check.json"; 
	}
	public String data;
}
