/*
 * Fills the process-wide ThisPhone state (context, first-run flag, screen height) when the process
 * starts, before any activity runs. If an account and password were saved under user_info, it then
 * starts a GetDataThread login whose reply autoLoginHandler turns into ThisPhone's user.
 */
package com.xq.xhdyy;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.xq.xhdyy.thread.GetDataThread;
import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.HttpUtil;
import com.xq.xhdyy.util.ThisPhone;
import com.xq.xhdyy.util.Tool;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 应用启动：在任何界面之前设置 ThisPhone，并用“自动登录”保存的账号密码在后台登录
 */
public class XhdyyApplication extends Application {

	Handler autoLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only a reply whose first object has result "1" replaces the user; a failed thread or
			// any other result leaves the current user untouched.
			if (msg.what != ConfigUtil.THREAD_SUCCESS) {
				return;
			}
			try {
				if ("1".equals(new JSONArray(msg.obj.toString()).optJSONObject(0).getString("result"))) {
					Tool.parseJsonToUser(msg.obj.toString());
					// The server photo path is swapped for the value HttpUtil.downloadContactPhoto
					// returns for it.
					ThisPhone.getU().setPhoto(HttpUtil.downloadContactPhoto(ThisPhone.getU().getPhoto(), null));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		ThisPhone.setContext(this);
		SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		ThisPhone.setFirst(userInfo.getBoolean("isfirst", true));
		ThisPhone.setHeight(getResources().getDisplayMetrics().heightPixels);
		String uname = userInfo.getString("uname", "");
		String upass = userInfo.getString("upass", "");
		// Both must be non-empty; the empty defaults cover a fresh install and a logout, which
		// stores empty strings.
		if (uname.length() > 0 && upass.length() > 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uname", uname);
			map.put("upass", upass);
			new GetDataThread(ConfigUtil.ACTION_USERLOGIN, map, autoLoginHandler, null).start();
		}
	}
}
