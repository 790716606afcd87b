/*
 * Sets the inherited op to the user heartbeat path and carries device data.
 */
package cn.garvetor.app.compoment;

/**
 * 心跳
 * */
public class HeatRequestEntity extends SimpleHttpEntity {

	public HeatDataEntity data;

	public HeatRequestEntity() {
		op = "/User/heartbeat.json";
	}
}
