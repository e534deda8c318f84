/*
 * Launcher shortcut helpers. One queries the stock launcher's favorites provider for a shortcut
 * with the given title. The other broadcasts an install request for a shortcut that opens
 * WelcomeActivity with the given name and icon.
 */
package com.xq.xhdyy.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import com.xq.xhdyy.WelcomeActivity;

/**
 * 桌面快捷方式
 */
public class ShortCutSample {

	/** 问桌面的设置数据有没有这个名字的快捷方式；没有桌面应答时为 false */
	public boolean hasShortcut(Context context, String name) {
		Uri uri = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
		Cursor c = context.getContentResolver().query(uri, new String[] { "title" },
				"title=?", new String[] { name }, null);
		if (c == null) {
			return false;
		}
		// Any number of matching rows counts as present, so duplicate shortcuts still read as
		// true.
		boolean has = c.getCount() > 0;
		c.close();
		return has;
	}

	/** 请桌面为 WelcomeActivity 建一个快捷方式 */
	public void creatShortCut(Context context, String name, int iconRes) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// The duplicate flag asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, WelcomeActivity.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context, iconRes);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		context.sendBroadcast(shortcut);
	}
}
