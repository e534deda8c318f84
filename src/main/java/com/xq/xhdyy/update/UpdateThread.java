/*
 * Fetches the server's version info on a background thread, passes it to
 * VersionConfig.updateConfig and reports to the Handler with what 0 on success or 1 on final
 * failure. The loop makes up to four attempts, and if all fail one more attempt follows.
 */
package com.xq.xhdyy.update;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class UpdateThread extends Thread {

	private Handler handler;

	public UpdateThread(Handler hd) {
		this.handler = hd;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		int retryCount = 0;
		boolean haveGetVersionMsg = false;// 是否获得过版本信息
		do {
			String xml;
			try {
				// 获取版本信息
				xml = NetWorkUpdate.httpRequest(ConfigUpdate.url_version);
				Log.d(ConfigUpdate.LOGTAG, "版本信息报文：" + xml);
				VersionConfig.updateConfig(xml);
				haveGetVersionMsg = true;
				msg.what = 0;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// retryCount values 0, 1 and 2 each allow another pass, so the fourth failure
				// falls through to the error log.
				if (retryCount <= 2) {
					retryCount++;
					continue;
				}
				Log.e(ConfigUpdate.LOGTAG, "获取版本信息出错" + e.toString());
			}
			if (!haveGetVersionMsg) {
				try {
					// 获取版本信息
					xml = NetWorkUpdate.httpRequest(ConfigUpdate.url_version);
					Log.d(ConfigUpdate.LOGTAG, "版本信息报文：" + xml);
					VersionConfig.updateConfig(xml);
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e(ConfigUpdate.LOGTAG, "获取版本信息出错" + e.toString());
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
			break;
		} while (true);
	}

}
