/*
 * Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent), which no registry serves.
 * Nothing is published unless a test calls publish; update compares the installed versionCode with
 * the published one and answers on the main thread, after the caller's next lines ran.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {
	static UpdateResponse published;
	static UmengUpdateListener listener;
	static boolean autoPopup = true;

	/** For tests: the newest version the stand-in offers, or null for none. */
	public static void publish(UpdateResponse response) {
		published = response;
	}

	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int installed;
				try {
					installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					throw new IllegalStateException(e);
				}
				UpdateResponse newest = published;
				int status = newest != null && newest.versionCode > installed ? 0 : 1;
				Log.i("UmengUpdateAgent", "installed " + installed + ", status " + status);
				if (listener != null) {
					listener.onUpdateReturned(status, newest);
				} else if (status == 0 && autoPopup) {
					showUpdateDialog(context, newest);
				}
			}
		});
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog).setPositiveButton("知道了", null).show();
	}
}
