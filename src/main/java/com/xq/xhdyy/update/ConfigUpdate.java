/*
 * Holds the log tag plus the version-check and APK URLs, both built from SERVER_HOST at class
 * load.
 */
package com.xq.xhdyy.update;

import com.xq.xhdyy.util.ConfigUtil;

public class ConfigUpdate {

    public static String LOGTAG = "update";// 标识
    public static String url_version = ConfigUtil.SERVER_HOST + //版本信息网址
            "apkupdate/version.jsp";
    public static String url_update = ConfigUtil.SERVER_HOST + //更新地址
		"apkupdate/xhdyy.apk";
}
