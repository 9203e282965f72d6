/*
 * Converts dp values to pixels using the display's density scale.
 */
package com.velbeza.threekingdom.offlinechs2.d5.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtils {

	/**
	 * dp 转为当前屏幕密度下的像素, 四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// 3dp at density 1.5 is 4.5, which rounds to 5px.
		return Math.round(dpValue * scale);
	}
}
