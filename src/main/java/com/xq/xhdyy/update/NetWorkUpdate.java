/*
 * Static helper that fetches a URL with a ten-second connect timeout and returns the body decoded
 * as UTF-8, disconnecting in every case through the finally block.
 */
package com.xq.xhdyy.update;

import com.xq.xhdyy.util.HttpUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkUpdate {

	/** GET 请求，返回响应内容；连接失败或状态不是200时抛出异常 */
	public static String httpRequest(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		try {
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return new String(HttpUtil.readInputStream(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
