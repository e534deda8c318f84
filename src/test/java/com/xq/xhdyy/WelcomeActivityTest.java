package com.xq.xhdyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.ThisPhone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class WelcomeActivityTest extends AppTestBase {

	static Intent waitForMain() {
		Intent[] started = new Intent[1];
		waitFor("MainActivity", () -> {
			Intent i = nextStarted();
			if (i != null && i.getComponent() != null) {
				started[0] = i;
			}
			return started[0] != null;
		});
		return started[0];
	}

	@Test
	public void firstRunShowsTheDisclaimer() {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MzsmActivity);
		assertTrue(d.isShowing());
		assertTrue(((TextView) d.findViewById(R.id.act_mzsm_sm)).getText().toString().contains("免责声明"));
		assertEquals("同意", ((Button) d.findViewById(R.id.act_mzsm_ty)).getText().toString());
		assertEquals("拒绝", ((Button) d.findViewById(R.id.act_mzsm_jj)).getText().toString());

		click(d.findViewById(R.id.act_mzsm_sm));
		assertEquals(ConfigUtil.mzsm, nextStarted().getDataString());
		click(d.findViewById(R.id.act_mzsm_ty));
		assertEquals("请阅读并同意《免责声明》", toast());
		assertTrue(d.isShowing());

		click(d.findViewById(R.id.act_mzsm_jj));
		assertTrue(w.isFinishing());
	}

	@Test
	public void agreeingLoadsTheCategoriesAndOpensTheHall() {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.act_mzsm_ck)).setChecked(true);
		click(d.findViewById(R.id.act_mzsm_ty));

		assertEquals(MainActivity.class.getName(), waitForMain().getComponent().getClassName());
		assertFalse(d.isShowing());
		assertEquals(100, ((ProgressBar) w.findViewById(R.id.wel_pb)).getProgress());
		assertFalse(context().getSharedPreferences("user_info", 0).getBoolean("isfirst", true));
		assertEquals(" 全部 ", ThisPhone.getCategory().get(0).getValue());
		assertEquals(server.categories.size() + 1, ThisPhone.getCategory().size());
		assertTrue(w.isFinishing());
	}

	@Test
	public void laterRunsSkipTheDisclaimer() {
		context().getSharedPreferences("user_info", 0).edit().putBoolean("isfirst", false).commit();
		RuntimeEnvironment.getApplication().onCreate();
		Robolectric.buildActivity(WelcomeActivity.class).setup().pause().resume();
		assertNull(ShadowDialog.getLatestDialog());
		waitForMain();
	}

	@Test
	public void serverDownWithoutSavedCategoriesCloses() {
		context().getSharedPreferences("user_info", 0).edit().putBoolean("isfirst", false).commit();
		RuntimeEnvironment.getApplication().onCreate();
		String action = ConfigUtil.ACTION_GETCATEGORY;
		ConfigUtil.ACTION_GETCATEGORY = "http://127.0.0.1:1/xhServer/getData!getCategory";
		try {
			WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog err = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("网络连接错误", shadowOf(err).getMessage().toString());
			click(err.getButton(DialogInterface.BUTTON_NEGATIVE));
			assertTrue(w.isFinishing());

			loadCategories();
			ThisPhone.getCategory().clear();
			ShadowAlertDialog.reset();
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			waitForMain();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(server.categories.size() + 1, ThisPhone.getCategory().size());
		} finally {
			ConfigUtil.ACTION_GETCATEGORY = action;
		}
	}

	@Test
	public void withoutWifiItOffersTheNetworkSettings() {
		context().getSharedPreferences("user_info", 0).edit().putBoolean("isfirst", false).commit();
		RuntimeEnvironment.getApplication().onCreate();
		network(ConnectivityManager.TYPE_MOBILE);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("WIFI"));
		click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());

		shadowOf((ConnectivityManager) context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("没有连接网络"));
		click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
		click(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
		waitForMain();
	}
}
