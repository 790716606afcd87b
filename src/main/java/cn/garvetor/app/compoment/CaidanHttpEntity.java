/*
 * Request entity whose op is the bonus path, with CaidanDataEntity pages as data.
 */
package cn.garvetor.app.compoment;

public class CaidanHttpEntity extends SimpleHttpEntity {
	public CaidanHttpEntity() {
		super();
		op = "/bonus/getbonus.json";
	}
	public CaidanDataEntity[] data;
}
