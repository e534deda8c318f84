/*
 * Lets a user recover a forgotten password: the confirm button reads the account name and email,
 * rejects blank input, then shows a loading indicator and starts a GetDataThread with both values,
 * which reports back through myHandler. The handler parses the JSON reply, whose "result" field
 * decides whether the returned name and password or the server's message is written into the
 * message text view. Analytics session tracking is tied to onResume and onPause.
 */
package com.xq.xhdyy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xq.xhdyy.thread.GetDataThread;
import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.LoadingUtil;
import com.xq.xhdyy.util.MyToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends Activity implements View.OnClickListener {

	Button back, ok;
	EditText uname, uemail;
	TextView msgtxt;

	/**
	 * Copies of the two inputs taken on each confirm click; doFindPassword reads these rather than
	 * the views.
	 */
	String unames, uemails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		MobclickAgent.onError(this);// 捕获错误
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		back = (Button) findViewById(R.id.act_findpass_back);
		uname = (EditText) findViewById(R.id.act_findpass_uname);
		uemail = (EditText) findViewById(R.id.act_findpass_email);
		msgtxt = (TextView) findViewById(R.id.act_findpass_msg);
		ok = (Button) findViewById(R.id.act_findpass_ok);

		back.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_findpass_back:
			finish();
			break;
		case R.id.act_findpass_ok:
			unames = uname.getText().toString();
			uemails = uemail.getText().toString();
			// Only empty strings are rejected; input made only of spaces still passes.
			if (unames.length() <= 0 || uemails.length() <= 0) {
				MyToast.Toast(FindPasswordActivity.this, "账号和邮箱必须填写!");
			} else {
				doFindPassword();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 找回密码
	 */
	private void doFindPassword() {
		LoadingUtil.start(FindPasswordActivity.this, "正在找回...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uname", unames);
		map.put("uemail", uemails);
		// Results come back only through myHandler, which updates the views.
		new GetDataThread(ConfigUtil.ACTION_FINDPASSWORD, map, myHandler,
				null).start();
	}

	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Stopped before the what check, so the indicator closes for failure, success and any
			// other message code.
			LoadingUtil.stop();
			switch (msg.what) {
			case ConfigUtil.THREAD_FAIL:
				MyToast.Toast(getApplicationContext(), msg.obj.toString());
				break;
			case ConfigUtil.THREAD_SUCCESS:
				try {
					JSONObject jo = new JSONObject(msg.obj.toString());
					String result = jo.getString("result");
					// Any other result shows the reply's msg as a toast and in the text view; a
					// missing key throws JSONException, reported as a parse error.
					if ("1".equals(result)) {
						String pwd = jo.getString("pwd");
						String name = jo.getString("name");
						String message = "亲爱的" + name + "您的密码是 ：" + pwd
								+ "，请牢记哦。";
						msgtxt.setText(message);
					} else {
						String retmsg = jo.getString("msg");
						MyToast.Toast(getApplicationContext(), retmsg);
						msgtxt.setText(retmsg);
					}
				} catch (JSONException e) {
					MyToast.Toast(getApplicationContext(), "解析错误");
					e.printStackTrace();
				}
				break;

			default:
				break;

			}
			super.handleMessage(msg);
		};
	};
}
