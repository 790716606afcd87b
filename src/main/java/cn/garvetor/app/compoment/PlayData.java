/*
 * Holder for a paused flag and a current time value.
 */
package cn.garvetor.app.compoment;

public class PlayData {
	public boolean isPause;
	public int currentTime;
}
