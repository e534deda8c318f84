/*
 * Converts dip to px with the display density; at density 1.5, 10 dip gives 15.5, which truncates
 * to 15.
 */
package com.xq.xhdyy.util;

import android.content.Context;

/**
 * 单位转换
 */
public class UnitTransformUtil {
	/** dip 转 px，四舍五入 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
