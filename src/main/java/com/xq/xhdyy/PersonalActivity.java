/*
 * Shows either a login form or the logged-in user's profile, chosen in onResume from the id of the
 * shared ThisPhone user. doLogin sends the name and password through a GetDataThread. myHandler
 * parses the reply into the user, starts the photo download whose handler downPhoto shows the
 * picture, and may store the credentials. It then finishes or redraws the profile. Point totals
 * from AppConnect arrive through getUpdatePoints and are shown via updatePointsHandler. Logout
 * replaces the user and clears the stored login.
 */
package com.xq.xhdyy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.umeng.analytics.MobclickAgent;
import com.xq.xhdyy.model.User;
import com.xq.xhdyy.thread.GetDataThread;
import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.HttpUtil;
import com.xq.xhdyy.util.LoadingUtil;
import com.xq.xhdyy.util.MyToast;
import com.xq.xhdyy.util.ThisPhone;
import com.xq.xhdyy.util.Tool;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends Activity implements View.OnClickListener, UpdatePointsNotifier {
	EditText txtUname, txtUpass;
	Button login, reg, forgerPwd;
	ImageView edit;
	String uname;
	String upass;
	Button bedit;
	LinearLayout login_layout;
	LinearLayout logout;
	LinearLayout act_per_u_score;
	TextView tscore;
	CheckBox ckAutologin;
	/**
	 * Mirrors the checkbox: set from it in init, kept in step by its listener, and read by
	 * myHandler after a successful login.
	 */
	boolean isautologin;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingUtil.stop();
			switch (msg.what) {
			case ConfigUtil.THREAD_FAIL:
				MyToast.Toast(getApplicationContext(), msg.obj.toString());
				break;
			case ConfigUtil.THREAD_SUCCESS:
				System.out.println(msg.obj);
				try {
					// The login reply is a JSON array. Its first element carries "result" and, on
					// failure, "msg"; the whole text is handed to Tool.parseJsonToUser.
					JSONObject jo = new JSONArray(msg.obj.toString()).optJSONObject(0);
					String result = jo.getString("result");
					if ("1".equals(result)) {
						Tool.parseJsonToUser(msg.obj.toString());

						String photo = ThisPhone.getU().getPhoto();

						// The value returned by the download call replaces the user's photo.
						// downPhoto later decodes whatever path the user holds when it receives
						// what 1.
						ThisPhone.getU().setPhoto(HttpUtil.downloadContactPhoto(photo, downPhoto)); 
						// The id, name and password are stored only when auto-login is ticked, and
						// each value is committed on its own.
						if (isautologin) {
							SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
							userInfo.edit().putInt("userid", ThisPhone.getU().getId()).commit();
							userInfo.edit().putString("uname", ThisPhone.getU().getUname()).commit();
							userInfo.edit().putString("upass", ThisPhone.getU().getUpass()).commit();
						}
						// When the caller set "isfromother", the activity closes and returns
						// there. Otherwise the profile is redrawn by calling onResume directly,
						// after a matching MobclickAgent.onPause so the analytics pause and resume
						// calls stay paired.
						if (getIntent().getBooleanExtra("isfromother", false)) {
							finish();
						} else {
							MyToast.Toast(getApplicationContext(), "登录成功！");
							MobclickAgent.onPause(PersonalActivity.this);
							onResume();
						}
						break;

					} else {
						String retmsg = jo.getString("msg");
						MyToast.Toast(getApplicationContext(), retmsg);
						break;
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
	Handler downPhoto = new Handler() {
		public void handleMessage(Message msg) {
			// Shows the downloaded photo only for what 1; other messages are passed on unchanged.
			if (msg.what == 1) {
				 
				String filepath = ThisPhone.getU().getPhoto();
			 	Bitmap mp= BitmapFactory.decodeFile(filepath); 
				
				photo.setImageBitmap(mp);
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		MobclickAgent.onError(this);
		init(); 
	}
	  public void onPause() {
		    super.onPause();
		    MobclickAgent.onPause(this);
		}
	private void init() {
		photo = (ImageView) findViewById(R.id.act_per_photo);
		login_layout = (LinearLayout) findViewById(R.id.act_per_login_layout);
		logout = (LinearLayout) findViewById(R.id.act_per_u_logout); 
		forgerPwd = (Button) findViewById(R.id.act_per_forget);
		bedit = (Button) findViewById(R.id.act_person_bedit);
		logout.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// A fresh User and a stored userid of 0 both meet onResume's id <= 0 test for the
				// logged-out state.
				ThisPhone.setU(new User());
				SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
				userInfo.edit().putInt("userid", 0).commit();
				userInfo.edit().putString("uname", "").commit();
				userInfo.edit().putString("upass", "").commit();
				login_layout.setVisibility(View.VISIBLE);
			}
		});
		login = (Button) findViewById(R.id.act_per_login);
		reg = (Button) findViewById(R.id.act_per_reg); 
		txtUname = (EditText) findViewById(R.id.act_per_uname);
		txtUpass = (EditText) findViewById(R.id.act_per_upass); 
		ckAutologin = (CheckBox) findViewById(R.id.act_per_autologin); 
		isautologin = ckAutologin.isChecked();
		ckAutologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isautologin = isChecked;
			}
		});
		reg.setOnClickListener(this);
		login.setOnClickListener(this);
		forgerPwd.setOnClickListener(this);

		act_per_u_score = (LinearLayout) findViewById(R.id.act_per_u_score);
		act_per_u_score.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				AppConnect.getInstance(PersonalActivity.this).showOffers(PersonalActivity.this);
			}
		});

		edit = (ImageView) findViewById(R.id.act_per_edit);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				Intent pEdit = new Intent(PersonalActivity.this, PersonEditActivity.class);
				startActivity(pEdit);
			}
		});
		bedit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				Intent pEdit = new Intent(PersonalActivity.this, PersonEditActivity.class);
				startActivity(pEdit);

			}
		});
	}

	TextView tdingcount, tcaicount, tpingcount, tuname, temail, tqq, ttel, tname;
	ImageView photo;

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// An id of zero or less means nobody is logged in, and only the login form is made
		// visible.
		if (ThisPhone.u.getId() <= 0) {
			login_layout.setVisibility(View.VISIBLE);
		} else { 
			// Passes this activity as the notifier, so the point total comes back through
			// getUpdatePoints.
			AppConnect.getInstance(this).getPoints(this);
			bedit.setVisibility(View.VISIBLE);
			login_layout.setVisibility(View.GONE);
			tdingcount = (TextView) findViewById(R.id.act_per_u_ding_count);
			tcaicount = (TextView) findViewById(R.id.act_per_u_cai_count);
			tpingcount = (TextView) findViewById(R.id.act_per_u_ping_count);

			tuname = (TextView) findViewById(R.id.act_per_u_txt_uname);
			temail = (TextView) findViewById(R.id.act_per_u_txt_email);
			tqq = (TextView) findViewById(R.id.act_per_u_txt_qq);
			ttel = (TextView) findViewById(R.id.act_per_u_txt_tel);
			tscore = (TextView) findViewById(R.id.act_per_u_txt_score);
			tname = (TextView) findViewById(R.id.act_per_name);

			tdingcount.setText(ThisPhone.getU().getDingcount() + "");
			tcaicount.setText(ThisPhone.getU().getCaicount() + "");
			tpingcount.setText(ThisPhone.getU().getPingcount() + "");
			tuname.setText(ThisPhone.getU().getUname());
			temail.setText(ThisPhone.getU().getEmail());
			tqq.setText(ThisPhone.getU().getQq());
			ttel.setText(ThisPhone.getU().getTel());
			tname.setText(ThisPhone.getU().getName());

			String photofile = ThisPhone.getU().getPhoto();
			System.out.println("photofile:-----"+photofile);
			
			// Only local paths are decoded; a value starting with "http" is skipped, as is a path
			// with no existing file.
			if (photofile!=null&&!photofile.startsWith("http")) {

				File f = new File(photofile);
				if (f.exists()) {
					Bitmap bm = BitmapFactory.decodeFile(photofile);
					photo.setImageBitmap(bm);
				}
			} 
		}

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_per_forget:
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		case R.id.act_per_login:
			uname = txtUname.getText().toString();
			upass = txtUpass.getText().toString();
			// An empty name or password does nothing and shows no message.
			if (uname.length() > 0 && upass.length() > 0) {
				doLogin();
			}
			break;
		case R.id.act_per_reg:
			Intent regIntent = new Intent(getApplication(), RegActivity.class);
			startActivity(regIntent);
			break;
		}
	}

	private void doLogin() {
		// When this activity is embedded in a parent activity, the loader is started with the
		// parent's context; otherwise it uses this activity.
		Context context = this.getParent();
		if (context == null) {
			context = this;
		}
		LoadingUtil.start(context, "正在登陆...");
		HashMap map = new HashMap();
		map.put("uname", uname);
		map.put("upass", upass);
		// Login sends no files, so the file array is null.
		GetDataThread gdt = new GetDataThread(ConfigUtil.ACTION_USERLOGIN, map, myHandler, null);
		gdt.start();
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// The point total travels as the message's what value. The handler turns it into text and
		// sets it on the thread that created the handler.
		updatePointsHandler.sendEmptyMessage(pointTotal);
	}

	Handler updatePointsHandler = new Handler() {
		public void handleMessage(Message msg) {
			tscore.setText(msg.what+"");
		};
	};

	@Override
	public void getUpdatePointsFailed(String error) {
	}
}
