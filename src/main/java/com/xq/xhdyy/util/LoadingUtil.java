/*
 * Wrappers that always call createDialog before starting, so start never runs on a null dialog;
 * stop delegates directly.
 */
package com.xq.xhdyy.util;

import android.content.Context;

/*
 *加载动画Dialog
 * 
 * */
public class LoadingUtil {
	
	public static void start(Context context) {
		LoadingDialog.createDialog(context);
		LoadingDialog.start();
	}
	
	public static void start(Context context,String title) {
		LoadingDialog.createDialog(context);
		LoadingDialog.start(title);
	}
	
	public static void stop() {
		LoadingDialog.stop();
		
	}
}
