/*
 * Payload carrying the device string for HeatRequestEntity's data field.
 */
package cn.garvetor.app.compoment;

public class HeatDataEntity {
	public String device;
}
