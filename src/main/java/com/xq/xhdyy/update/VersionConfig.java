/*
 * Keeps the installed app's version and the newest version the server reported, all in static
 * fields. The static block fills both from the package info, so needUpdate stays false until
 * updateConfig reads a server reply whose "updated" flag is true. That reply is also saved to a
 * private file.
 */
package com.xq.xhdyy.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.xq.xhdyy.util.ThisPhone;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionConfig {

	private static String lastVersionName;
	private static int lastVersionCode;
	private static String currentVersionName;

	private static int currentVersionCode;
	private static Date lastVersionTime;
	private static String lastVersionFeature;
	private static final String VERSION_CONFIG_FILE = "versionConfig.txt";

	static {
		// Runs on first use of the class, so ThisPhone.getContext() must be set by then; a package
		// that cannot be found becomes a RuntimeException.
		String packageName = ThisPhone.getContext().getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = ThisPhone.getContext().getPackageManager()
					.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("获取版本信息出错。", e);
		}
		currentVersionCode = packageInfo.versionCode;
		currentVersionName = packageInfo.versionName;

		lastVersionCode = currentVersionCode;
		lastVersionName = currentVersionName;
	}

	public static int getCurrentVersionCode() {
		return currentVersionCode;
	}

	public static String getCurrentVersionName() {
		return currentVersionName;
	}

	public static int getLastVersionCode() {
		return lastVersionCode;
	}

	public static String getLastVersionName() {
		return lastVersionName;
	}

	public static Date getLastVersionTime() {
		return lastVersionTime;
	}

	public static String getLastVersionFeature() {
		return lastVersionFeature;
	}

	public static void updateConfig(String stringConfig) throws IOException,
			JSONException, ParseException {
		JSONObject config = new JSONObject(stringConfig);
		Log.d("VersionConfig", config.toString());
		// When "updated" is false, nothing changes and nothing is written. A missing key or a
		// badly formatted time throws JSONException or ParseException to the caller.
		if (config.getBoolean("updated")) {
			lastVersionCode = config.getInt("lastVersionCode");
			lastVersionName = config.getString("lastVersionName");
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			lastVersionTime = sdf.parse(config.getString("lastVersionTime"));
			lastVersionFeature = config.getString("lastVersionFeature");
			FileUtil.writeTo(ThisPhone.getContext(), VERSION_CONFIG_FILE,
					"utf-8", stringConfig, Context.MODE_PRIVATE);
		}
	}

	public static boolean needUpdate() {
		Log.d("VersionConfig", "lastVersionCode=" + lastVersionCode
				+ ";currentVersionCode=" + currentVersionCode);
		// Compares version names, not codes, which are only logged. A current "1.0" against a
		// server "1.1" returns true, while equal names return false even when the codes differ.
		return !lastVersionName.equals(currentVersionName);
	}
}
