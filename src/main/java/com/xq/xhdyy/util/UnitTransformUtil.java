package com.xq.xhdyy.util;

import android.content.Context;

/**
 * 单位转换
 */
public class UnitTransformUtil {
	/** px 转 dip，四舍五入 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
