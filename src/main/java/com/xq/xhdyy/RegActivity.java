/*
 * Registration screen that checks four text fields and sends them to the server on a
 * GetDataThread. On success it loads the returned user into ThisPhone and stores the id, username
 * and password in the "user_info" preferences before closing. myHandler receives the thread's
 * result on the main thread and always stops the loading indicator first.
 */
package com.xq.xhdyy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.xq.xhdyy.thread.GetDataThread;
import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.LoadingUtil;
import com.xq.xhdyy.util.MyToast;
import com.xq.xhdyy.util.ThisPhone;
import com.xq.xhdyy.util.Tool;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends Activity implements View.OnClickListener {

	Button back;
	Button reg;

	EditText txtUname;
	EditText txtUpass;
	EditText txtEmail;
	EditText txtName;

	String uname;
	String upass;
	String email;
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		MobclickAgent.onError(this);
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
		back = (Button) findViewById(R.id.act_reg_back);
		back.setOnClickListener(this);
		txtUname = (EditText) findViewById(R.id.act_reg_uname);
		txtUpass = (EditText) findViewById(R.id.act_reg_upass);
		txtEmail = (EditText) findViewById(R.id.act_reg_email);
		txtName = (EditText) findViewById(R.id.act_reg_name);
		reg = (Button) findViewById(R.id.act_reg_reg);
		reg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_reg_back:
			finish();
			break;
		case R.id.act_reg_reg:
			uname = txtUname.getText().toString();
			upass = txtUpass.getText().toString();
			email = txtEmail.getText().toString();
			name = txtName.getText().toString();
			// Any empty field stops here; whitespace-only values count as filled.
			if ("".equals(uname) || "".equals(upass) || "".equals(email)
					|| "".equals(name))
				MyToast.Toast(getApplicationContext(), "您有未填写的项目");
			else {
				// Usernames need at least 8 characters: a 7-character name is refused, and an
				// 8-character one proceeds.
				if(uname.length()<=7){
					MyToast.Toast(getApplicationContext(), "账号长度必须大于7位");
					break;
				}
				doReg();
			}
			break;
		}
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingUtil.stop();
			switch (msg.what) {
			case ConfigUtil.THREAD_FAIL:
				MyToast.Toast(getApplicationContext(), msg.obj.toString());
				break;
			case ConfigUtil.THREAD_SUCCESS:
				JSONObject jo;
				try {
					// Unlike the publish reply, this reply is a JSON array, and the status sits in
					// its first object.
					jo = new JSONArray(msg.obj.toString()).optJSONObject(0);
					String result = jo.getString("result");
					if ("1".equals(result)) {
						// Must run before the preferences are written, since the three saved
						// values are read back from ThisPhone.getU().
						Tool.parseJsonToUser(msg.obj.toString());
						SharedPreferences sp = getSharedPreferences(
								"user_info", Context.MODE_PRIVATE);
						// Each value is stored through its own editor and committed at once, so
						// three separate synchronous writes reach the "user_info" file.
						sp.edit().putInt("userid", ThisPhone.getU().getId())
								.commit();
						sp.edit()
								.putString("uname", ThisPhone.getU().getUname())
								.commit();
						sp.edit()
								.putString("upass", ThisPhone.getU().getUpass())
								.commit();
						MyToast.Toast(getApplicationContext(), "注册成功，请牢记账号密码！");
						finish();
					} else {
						String retmsg = jo.getString("msg");
						MyToast.Toast(getApplicationContext(), retmsg);
					}
				} catch (JSONException e) {
					MyToast.Toast(getApplicationContext(), "解析错误");
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void doReg() {
		LoadingUtil.start(this, "正在注册...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uname", uname);
		map.put("upass", upass);
		map.put("email", email);
		map.put("name", name);
		// The null argument means no files accompany the form; the reply arrives on myHandler.
		new GetDataThread(ConfigUtil.ACTION_USERREG, map, myHandler, null)
				.start();
	}

}
