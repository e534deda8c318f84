/*
 * Holds app-wide constants: network-type and thread-result codes, view tags, broadcast action
 * names and the server endpoint URLs. Every endpoint string is concatenated once, when the class
 * is initialised, starting from SERVER. The xhdyy.server property must therefore be set before the
 * class is first touched, and reassigning SERVER later leaves SERVER_HOST and the ACTION_ URLs
 * unchanged.
 */
package com.xq.xhdyy.util;

public class ConfigUtil {
	public static final int NETWORK_TYPE_NONE = 1;
	public static final int NETWORK_TYPE_WIFI = 2;
	public static final int NETWORK_TYPE_MOBILE = 3;

	public static final int DOWN_SCORE = 10;
	
	/**
	 * Used as Message.what by request threads; DingCaiDialog's handler switches on these two
	 * values.
	 */
	public static final int THREAD_FAIL = 0;
	public static final int THREAD_SUCCESS = 1;

	public static String PAGE_TAG = "com.xq.xhdyy";
	public static String VIEWPAGE_TAG = "com.xq.xhdyy.vp";
	public static String FEEDLAYOUT_TAG = "com.xq.xhdyy.ly";

	/** The server; the system property xhdyy.server points it elsewhere, e.g. at this machine. */
	public static String SERVER = System.getProperty("xhdyy.server", "http://api.example");
	public static String SERVER_HOST = SERVER + "/xhServer/";

	public static String ACTION_GETXIAOHUA = SERVER_HOST + "getData!getXiaohua";
	public static String ACTION_USERLOGIN = SERVER_HOST + "getData!userLogin";
	public static String ACTION_USERREG = SERVER_HOST + "getData!userReg";
	public static String ACTION_GETCOMICSIMPLE = SERVER_HOST + "getData!getAllxiaohuaSimple";
	public static String ACTION_DOWNXIAOHUA = SERVER_HOST + "getData!downXiaohua";
	public static String ACTION_DINGCAI = SERVER_HOST + "getData!dingCaixiaohua";
	public static String ACTION_USERUPDATE=SERVER_HOST+"getData!userUpdate";
	public static String ACTION_GETFEEDBACK=SERVER_HOST+"getData!getFeedback";
	public static String ACTION_FEEDBACK=SERVER_HOST+"getData!feedBack";
	public static String ACTION_FINDPASSWORD=SERVER_HOST+"getData!retrievePwd";
	public static String ACTION_GUESTBOOK=SERVER_HOST+"getData!guestBook";
	public static String ACTION_GETCATEGORY=SERVER_HOST+"getData!getCategory";
	public static String ACTION_GETCOUNTCOMIC=SERVER_HOST+"getData!getCountxiaohua";
	public static String ACTION_PUBLISXIAOHUA=SERVER_HOST+"getData!publishXiaohua";
	
	
	
	public static final String ACTION_BROCAST_DOWNLOAD = "com.xq.xhdyy.downfinash";/*下载完成广播*/
	public static final String PERMISSION_BROCAST_DOWNLOAD = "com.xq.xhdyy.permission.DOWNFINASH";/*只有本应用能收发*/
	public static final String BROCAST_UPDATE_SCORE= "com.xq.xhdyy.updatescore";/*更新积分*/
	/**
	 * These action names pick the layout and animation in DingCaiDialog, which compares them with
	 * equals, so only these exact lowercase strings match.
	 */
	public static String DING_ACTION = "ding";
	public static String CAI_ACTION = "cai";
	public static String PING_ACTION = "ping";
	public static String SHARE_ACTION = "share";
	public static String BROCAST_CHG_CATEGORY="com.xq.xhdyy.chgcategory";
	
	
	
	public static String USER_HEAD_PRE="user_";
	
	
	/**
	 * Unlike the ACTION_ URLs, these two download links are literals and do not follow the
	 * xhdyy.server property.
	 */
	public static String downUrl = "http://api.example/xhServer/apkupdate/xhdyy.apk";
	public static String mzsm =SERVER_HOST+"mzsm.htm";
	public static String noshortdownUrl = "http://api.example/xhServer/apkupdate/xhdyy.apk";
	public static String smsDownMsg = "打发碎片时间超神器，笑话都一样，天天了哈哈："+noshortdownUrl;
	
}
