/*
 * Static helpers used across the app. They classify the active network, open system settings
 * screens and read a whole file into memory. They also turn a login or register reply into
 * ThisPhone's user and empty the cache folders named by SdCardUtils.
 */
package com.xq.xhdyy.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.xq.xhdyy.model.User;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类：网络状态、文件、用户解析、缓存清理
 */
public class Tool {

	/** 当前网络类型，取 ConfigUtil 的 NETWORK_TYPE_NONE、NETWORK_TYPE_WIFI、NETWORK_TYPE_MOBILE */
	public static int getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as none; any connected type
		// other than Wi-Fi, such as Ethernet, is reported as mobile.
		if (info == null || !info.isConnected()) {
			return ConfigUtil.NETWORK_TYPE_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return ConfigUtil.NETWORK_TYPE_WIFI;
		}
		return ConfigUtil.NETWORK_TYPE_MOBILE;
	}

	/** 打开网络设置界面 */
	public static void netSet(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/** 打开WIFI设置界面 */
	public static void netSetWifi(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	public static byte[] getBytesFromFile(File f) throws IOException {
		// The buffer is sized from the file's length cast to int, and readFully throws
		// EOFException if the file turns out shorter when read.
		byte[] b = new byte[(int) f.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		try {
			in.readFully(b);
		} finally {
			in.close();
		}
		return b;
	}

	/** 登录、注册返回的JSON数组，第一个对象即为用户 */
	public static void parseJsonToUser(String json) throws JSONException {
		JSONObject jo = new JSONArray(json).getJSONObject(0);
		User u = new User();
		// Every key is read with getInt or getString, so a reply missing any of them throws
		// JSONException before setU runs, and the previous user stays in place.
		u.setId(jo.getInt("id"));
		u.setUname(jo.getString("uname"));
		u.setUpass(jo.getString("upass"));
		u.setName(jo.getString("name"));
		u.setEmail(jo.getString("email"));
		u.setQq(jo.getString("qq"));
		u.setTel(jo.getString("tel"));
		u.setPhoto(jo.getString("photo"));
		u.setDingcount(jo.getInt("dingcount"));
		u.setCaicount(jo.getInt("caicount"));
		u.setPingcount(jo.getInt("pingcount"));
		ThisPhone.setU(u);
	}

	public static void delAllHead() {
		delAll(SdCardUtils.userHeadDir);
	}

	public static void delAllPic() {
		delAll(SdCardUtils.xiaoHuaFolderDir);
	}

	public static void delAllMyPic() {
		delAll(SdCardUtils.myPhotoDir);
	}

	public static void delAllDownload() {
		delAll(SdCardUtils.downFolderDir);
	}

	/** 删除文件夹里的所有文件，文件夹本身保留 */
	static void delAll(String dir) {
		File[] files = new File(dir).listFiles();
		// listFiles gives null when the folder is missing or unreadable, which makes this a no-op;
		// subfolders go only if they are already empty.
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
