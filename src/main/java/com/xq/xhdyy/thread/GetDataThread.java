/*
 * Runs one HTTP request off the main thread and reports back through a Handler. It makes a
 * multipart upload when file names are given and a plain post otherwise. The reply text goes in
 * msg.obj under THREAD_SUCCESS, while any exception sends THREAD_FAIL with a fixed error string.
 */
package com.xq.xhdyy.thread;

import android.os.Handler;
import android.os.Message;

import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.HttpUtil;

import java.util.HashMap;

public class GetDataThread extends Thread {
	String url;
	HashMap params;
	Handler handler;
	String[] fileNames;

	public GetDataThread(String url, HashMap params, Handler handler,
			String[] fileNames) {
		this.url = url;
		this.params = params;
		this.handler = handler;
		this.fileNames = fileNames;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			String strResult;
			if (fileNames != null)
				strResult = HttpUtil.upload(url, params, fileNames);
			else
				strResult = HttpUtil.post(url, params);
			msg.what = ConfigUtil.THREAD_SUCCESS;
			msg.obj = strResult;
		} catch (Exception e) {
			msg.what = ConfigUtil.THREAD_FAIL;
			msg.obj = "网络连接错误！";
			e.printStackTrace();
		}
		handler.sendMessage(msg);
		super.run();
	}

}
