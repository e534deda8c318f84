/*
 * Splash screen that shows a disclaimer on first run; otherwise it fetches the category list while
 * animating a progress bar, and opens MainActivity once both are finished. doLoad starts a
 * GetDataThread that replies to handlerGetCategory. It also starts loadThread, directly on Wi‑Fi
 * or after the user cancels the network prompt, and loadThread ticks handler every 200 ms. The two
 * handlers share isloadingend and isgetcategoryend, and the handler that runs once both are true
 * finishes this activity and starts MainActivity. Categories are replaced in the database from the
 * server reply, or read back from it when the fetch fails.
 */
package com.xq.xhdyy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xq.xhdyy.thread.GetDataThread;
import com.xq.xhdyy.update.VersionConfig;
import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.Dao;
import com.xq.xhdyy.util.MyToast;
import com.xq.xhdyy.util.SdCardUtils;
import com.xq.xhdyy.util.ShortCutSample;
import com.xq.xhdyy.util.ThisPhone;
import com.xq.xhdyy.util.Tool;
import com.xq.xhdyy.util.UnitTransformUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {

	TextView version;
	ProgressBar progressBar;
	/**
	 * flag keeps loadThread looping; progress is its percentage counter, which handler reads on
	 * the main thread.
	 */
	boolean flag=true;
	int progress=0;
	/**
	 * Each is set by its own handler; MainActivity opens only when both are true.
	 */
	boolean isloadingend=false;
	boolean isgetcategoryend=false;
	
	MzsmActivity disclaimerDialog;

	/**
	 * Adds 5 every 200 ms, so progress reaches 100 after 20 ticks, about four seconds; the loop
	 * ends once handler clears flag.
	 */
	Thread loadThread = new Thread() {
		public void run() {
			while (flag) {
				progress += 5;
				handler.sendEmptyMessage(progress);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Reaching 100 ends the loop and marks loading done. If categories are already in,
			// this tick opens MainActivity; otherwise handlerGetCategory does it later.
			if (progress >= 100) {
				flag = false;
				isloadingend=true;
				if(isloadingend&&isgetcategoryend){
				    finish();
					Intent i = new Intent(getApplicationContext(),
							MainActivity.class);
					startActivity(i);
				}
			}
			super.handleMessage(msg);
			progressBar.setProgress(progress);
		}
	};
	
	Handler handlerGetCategory = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// The success reply is a JSON array of objects with id, value and allowDownload.
			// Stored categories are deleted first, each item is saved, and the in-memory list is
			// then reloaded from the database.
			case ConfigUtil.THREAD_SUCCESS:
				Dao dao = null;
				try {
					JSONArray ja = new JSONArray(msg.obj.toString());
					System.out.println(ja.toString());
					dao = new Dao(getApplicationContext());
					dao.delAllCategory();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						int id = jo.getInt("id");
						String value = jo.getString("value");
						int allowDownload = jo.getInt("allowDownload");
						dao.saveXhCategory(id, value, allowDownload);
					}
					ThisPhone.setCategory(dao.getAllCategory());
					dao.close();
				} catch (JSONException e) {
					// After a parse error the handler reposts THREAD_FAIL to itself and returns
					// without setting isgetcategoryend, so the fail branch decides what happens
					// next.
					if (dao != null) {
						dao.close();
					}
					MyToast.Toast(getApplicationContext(), "解析JSON失败");
					e.printStackTrace();
					// 同连不上服务器一样，用已保存的分类
					sendEmptyMessage(ConfigUtil.THREAD_FAIL);
					return;
				}
				break;
			// Falls back to stored categories. With none stored, a non-cancelable error dialog
			// closes the splash and isgetcategoryend stays false.
			case ConfigUtil.THREAD_FAIL:
				dao = new Dao(getApplicationContext());
				ThisPhone.setCategory(dao.getAllCategory());
				if (ThisPhone.getCategory().size() <= 0) {

					AlertDialog.Builder dialog = new AlertDialog.Builder(
							WelcomeActivity.this);
					dialog.setTitle("错误");
					dialog.setMessage("网络连接错误");
					dialog.setCancelable(false);
					dialog.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							});
					dialog.create().show();
					dao.close();
					return;
				}
				dao.close();
				break;
			default:
				break;
			}

			// Reached only when categories are available, either from the server or from the
			// database.
			isgetcategoryend = true;

			if (isloadingend && isgetcategoryend) {
                finish();
				Intent i = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(i);
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
        MobclickAgent.onError(this);
        
        SdCardUtils sdutil=new SdCardUtils(this);
        sdutil.InitWorkFolder();
        
        ShortCutSample sample = new ShortCutSample();
        final String shortcutName = this.getString(R.string.app_name);
        // Creates the launcher shortcut only if none with the app name exists.
        if(!sample.hasShortcut(WelcomeActivity.this, shortcutName)){
            sample.creatShortCut(WelcomeActivity.this, shortcutName, R.drawable.ic_launcher);
        }

		progressBar = (ProgressBar) findViewById(R.id.wel_pb);
		// Sizes the bar at 214 by 50 dp, converted to pixels for this screen's density.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				UnitTransformUtil.dip2px(getApplicationContext(),214f),
				UnitTransformUtil.dip2px(getApplicationContext(),50f));
		progressBar.setLayoutParams(param);
		
		version = (TextView) findViewById(R.id.version);
		version.setText("Version "+VersionConfig.getCurrentVersionName());
		
		// Back cannot cancel the disclaimer. Its cancel listener continues to doLoad only when
		// ThisPhone.isFirst() has become false; otherwise it closes the splash.
		disclaimerDialog = new MzsmActivity(this);
		disclaimerDialog.setTitle("免责声明");
		disclaimerDialog.setD(disclaimerDialog);
		disclaimerDialog.setCancelable(false);
		disclaimerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(!ThisPhone.isFirst()){
					disclaimerDialog.cancel();
					doLoad();
				}else{
					finish();
				}
			}
		});
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		System.out.println(ThisPhone.isFirst());
		// On first run the disclaimer shows instead of loading. Otherwise doLoad runs only while
		// loadThread is still NEW, so returning from the network settings screen retries the load
		// but resuming after the bar has started does not.
		if(ThisPhone.isFirst()){
			disclaimerDialog.show();
		}else if(loadThread.getState()==Thread.State.NEW){
			doLoad();
		}
		super.onResume();
	}
	
	void doLoad() {
		HashMap<String,Object> map=new HashMap<String, Object>();
		// The reply to this request goes to handlerGetCategory.
		map.put("allaw", true);
		new GetDataThread(ConfigUtil.ACTION_GETCATEGORY,map,handlerGetCategory,null).start();
		//检测网络状态
		final 	int network=Tool.getCurrentNetType(this);
		// Any network other than Wi‑Fi triggers a prompt; mobile data gets a suggestion to switch
		// to Wi‑Fi, and any other type is treated as no connection.
		if(network!=ConfigUtil.NETWORK_TYPE_WIFI){
			String msg="检测到您当前没有连接网络，要设置网络吗？";
			if(network==ConfigUtil.NETWORK_TYPE_MOBILE){
				msg="检测到您正在使用数据流量使用本软件，建议使用WIFI，要打开WIFI连接界面吗？";
			}
			AlertDialog.Builder dialog=new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage(msg);
			dialog.setCancelable(false);
			dialog.setPositiveButton("确定", 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens Wi‑Fi settings for mobile data and general network settings
							// otherwise. loadThread is not started here; the next onResume calls
							// doLoad again.
							if(network==ConfigUtil.NETWORK_TYPE_MOBILE){
						        Tool.netSetWifi(WelcomeActivity.this);
							}else{
								Tool.netSet(WelcomeActivity.this);
							}
						}
					});
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
					        // Cancelling continues loading on the current connection.
					        loadThread.start();
						}
					});
			dialog.create().show();			
		}else{
		    loadThread.start();
		}
	}
	
	@Override
    public void onBackPressed() {
        // Back is ignored, so the splash cannot be left mid-load.
        return;
    }

}
