/*
 * Hosts the app's screens as five tabs tagged hall, lxhall, per, down and set, switched through
 * its own toolbar buttons. onClick moves the tab and highlights the pressed button. The tab-change
 * listener calls onClick back, so the highlight also follows tab changes made elsewhere, such as
 * LxHallActivity switching to hall. The last viewed joke id and category index are read from the
 * user_info preferences into ThisPhone on start, and saveConfig writes them back when the user
 * confirms leaving with Back.
 */
package com.xq.xhdyy;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import cn.waps.AppConnect;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.xq.xhdyy.util.MyToast;
import com.xq.xhdyy.util.ThisPhone;

public class MainActivity extends TabActivity implements View.OnClickListener {
	TabHost mTabHost;
	Button btnHall, btnPub, btnDown, btnPerson, btnSet, btnLxHall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        // Defaults of 0 apply until saveConfig has first written these keys.
        SharedPreferences userInfo = getSharedPreferences("user_info",MODE_PRIVATE);
        //获取上次关闭前浏览的笑话id和分类列表下标
        ThisPhone.setLastViewCatIndex(userInfo.getInt("lastViewCatIndex",0));
        ThisPhone.setLastViewId(userInfo.getInt("lastViewId",0));
		AppConnect.getInstance(this);  //实例化
		AppConnect.getInstance(this).initPopAd(this);  //初始化插屏广告



		FeedbackAgent agent = new FeedbackAgent(this);
		// 主动检测新的反馈回复
		agent.sync();

		MobclickAgent.onError(this);// 统计崩溃错误
		UmengUpdateAgent.update(this);

		UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi环境下也提示更新

		mTabHost = getTabHost();
		btnHall = (Button) findViewById(R.id.btnHall);
		btnPub = (Button) findViewById(R.id.btnPub);
		btnDown = (Button) findViewById(R.id.btnDown);
		btnPerson = (Button) findViewById(R.id.btnPerson);
		btnSet = (Button) findViewById(R.id.btnSet);
		btnLxHall = (Button) findViewById(R.id.btnlxHall);
		btnHall.setOnClickListener(this);
		btnPub.setOnClickListener(this);
		btnDown.setOnClickListener(this);
		btnPerson.setOnClickListener(this);
		btnSet.setOnClickListener(this);
		btnLxHall.setOnClickListener(this);
		// Each tag given here must match the tags used in onClick and onTabChanged.
		TabHost.TabSpec tabHallSpec = mTabHost.newTabSpec("hall").setIndicator("hall");
		Intent intent = new Intent(this, HallActivity.class);
		tabHallSpec.setContent(intent);
		mTabHost.addTab(tabHallSpec);

		TabHost.TabSpec tabLxHallSpec = mTabHost.newTabSpec("lxhall").setIndicator(
				"lxhall");
		Intent lxintent = new Intent(this, LxHallActivity.class);
		tabLxHallSpec.setContent(lxintent);
		mTabHost.addTab(tabLxHallSpec);

		TabHost.TabSpec tabPERSpec = mTabHost.newTabSpec("per").setIndicator("per");
		Intent per = new Intent(this, PersonalActivity.class);
		tabPERSpec.setContent(per);
		mTabHost.addTab(tabPERSpec);

		TabHost.TabSpec tabDownSpec = mTabHost.newTabSpec("down").setIndicator("down");
		Intent down = new Intent(this, DownloadActivity.class);
		tabDownSpec.setContent(down);
		mTabHost.addTab(tabDownSpec);

		TabHost.TabSpec tabSetSpec = mTabHost.newTabSpec("set").setIndicator("set");
		Intent set = new Intent(this, SettingsActivity.class);
		tabSetSpec.setContent(set);
		mTabHost.addTab(tabSetSpec);

		// btnHall and btnLxHall share a slot, with one hidden while the other shows. Calling
		// onClick from here keeps the highlight in step, and its setCurrentTabByTag targets the
		// tab that is already current.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				if (tabId.equals("per")) {
					MainActivity.this.onClick(btnPerson);
				}

				if (tabId.equals("lxhall")) {

					btnLxHall.setVisibility(View.VISIBLE);
					btnHall.setVisibility(View.GONE);

					MainActivity.this.onClick(btnLxHall);

				}
				if (tabId.equals("hall")) {
					btnLxHall.setVisibility(View.GONE);
					btnHall.setVisibility(View.VISIBLE);
					MainActivity.this.onClick(btnHall);

				}

			}
		});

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

	@Override
	protected void onStop() {  //释放插屏广告资源
		AppConnect.getInstance(this).finalize();
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Publish is not a tab, so pressing it leaves the current highlight alone; any other press
		// clears the tab buttons and highlights the pressed one.
		if (v.getId() != R.id.btnPub) {
			btnHall.setBackgroundResource(R.drawable.qz_bg_toolbar_null);
			btnDown.setBackgroundResource(R.drawable.qz_bg_toolbar_null);
			btnPerson.setBackgroundResource(R.drawable.qz_bg_toolbar_null);
			btnSet.setBackgroundResource(R.drawable.qz_bg_toolbar_null);
			btnLxHall.setBackgroundResource(R.drawable.qz_bg_toolbar_null);
			v.setBackgroundResource(R.drawable.qz_bg_toolbar_pressed);
		}

		switch (v.getId()) {
		case R.id.btnHall:

			mTabHost.setCurrentTabByTag("hall");

			break;
		case R.id.btnlxHall:

			mTabHost.setCurrentTabByTag("lxhall");

			break;
		case R.id.btnDown:

			mTabHost.setCurrentTabByTag("down");

			break;
		case R.id.btnPerson:

			mTabHost.setCurrentTabByTag("per");

			break;
		case R.id.btnSet:

			mTabHost.setCurrentTabByTag("set");

			break;
		case R.id.btnPub:

			// A user id above 0 means logged in; otherwise PersonalActivity opens with isfromother
			// set, unless the per tab is already showing.
			if (ThisPhone.getU().getId()>0) {
				Intent i = new Intent(MainActivity.this, PublishDialog.class);
				startActivity(i);
			} else {
				MyToast.Toast(MainActivity.this,"登陆后才能操作哦");
				// 还没登入
				if (!mTabHost.getCurrentTabTag().equals("per")) {// 当前不在个人页面时才跳转
					// 跳到个人页面
					Intent i=new Intent(MainActivity.this,PersonalActivity.class);
					i.putExtra("isfromother", true);
					startActivity(i);

				}

			}

			break;

		}

	}

	@Override
	public void finish() {
		super.finish();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key-down events pass through normally, and Back is acted on at its key-up, which shows
		// the exit dialog. Every other key-up returns true without reaching super.
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			return super.dispatchKeyEvent(event);
		}else if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			AlertDialog.Builder b=new AlertDialog.Builder(this);
			b.setTitle("退出");
			b.setMessage("真的要走了吗？");
			b.setPositiveButton("稍后再来", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Saving happens only on a confirmed exit, just before finish.
					saveConfig();
					MainActivity.this.finish();
				}
			});
			b.setNegativeButton("我再看会", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			b.create().show();
		
		}
		
		
		return true;
	}
    /**
     * Writes the ThisPhone values back under the same keys onCreate reads, with a separate commit
     * for each.
     */
    void saveConfig(){
        SharedPreferences userInfo =getSharedPreferences("user_info",MODE_PRIVATE);
        userInfo.edit().putInt("lastViewId",ThisPhone.getLastViewId()).commit();
        userInfo.edit().putInt("lastViewCatIndex",ThisPhone.getLastViewCatIndex()).commit();
        System.out.println("保存 catid："+ThisPhone.getLastViewCatIndex()+"   lastid:"+ThisPhone.getLastViewId());

    }

}
