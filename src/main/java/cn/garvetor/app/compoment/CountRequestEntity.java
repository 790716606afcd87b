/*
 * Request entity that only sets op to the report submit path and adds no fields.
 */
package cn.garvetor.app.compoment;

public class CountRequestEntity extends SimpleHttpEntity {
	public CountRequestEntity(){
		super();
		op = "/report/submit.json";
	}
}
