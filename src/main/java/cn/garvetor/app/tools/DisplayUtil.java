package cn.garvetor.app.tools;

import cn.garvetor.app.compoment.MTPApplication;

public class DisplayUtil {

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(float pxValue) {
		// Adding 0.5 before the int cast rounds to nearest for non-negative input; e.g. 3 dp at
		// density 1.5 gives 4.5 + 0.5 → 5 px.
		return (int) (pxValue / MTPApplication.density + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(float dipValue) {
		return (int) (dipValue * MTPApplication.density + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	public static int px2sp(float pxValue) {
		return (int) (pxValue / MTPApplication.scaledDensity + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(float spValue) {
		return (int) (spValue * MTPApplication.scaledDensity + 0.5f);
	}

}
