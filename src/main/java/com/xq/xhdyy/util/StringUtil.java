package com.xq.xhdyy.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 字符串工具类
 */

public class StringUtil {

	/**
	 * 解密获取的数据
	 * 
	 * @param query
	 *            要解密的字符串
	 * @return 返回解密以后的字符串
	 * @throws UnsupportedEncodingException
	 */
	public static String deCodeQuery(String query) throws UnsupportedEncodingException {
		// Reverses enCodeDate, and a "+" decodes to a space.
		String s = URLDecoder.decode(query, "UTF-8");
		System.out.println("URL解密后query=" + s);
		return s;
	}

	/**
	 * 将接收的数据加密(以url方式)
	 * 
	 * @param data
	 *            要加密的字符串
	 * @return 返回加密以后的字符串
	 * @throws UnsupportedEncodingException
	 */
	public static String enCodeDate(String data) throws UnsupportedEncodingException {
		System.out.println("URL加密前data=" + data);
		// Uses form encoding, so a space becomes "+", e.g. "a b" gives "a+b". Both methods print
		// the text to standard output.
		String s = URLEncoder.encode(data, "UTF-8");
		return s;
	}
}
