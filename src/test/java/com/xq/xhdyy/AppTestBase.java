package com.xq.xhdyy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.umeng.update.UmengUpdateAgent;
import com.xq.xhdyy.model.User;
import com.xq.xhdyy.model.XhCategory;
import com.xq.xhdyy.util.Dao;
import com.xq.xhdyy.util.SdCardUtils;
import com.xq.xhdyy.util.ThisPhone;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import xhserver.XhServer;

/**
 * Runs the app under Robolectric against the server stand-in, which starts once and is handed to
 * the app through xhdyy.server before ConfigUtil loads. Each test starts as a new install.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.ShadowTabHostSameTab.class)
public abstract class AppTestBase {
	static final XhServer server;

	static {
		try {
			server = XhServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("xhdyy.server", server.address());
	}

	/** The host's TabHost does nothing when the tab is unchanged, which MainActivity relies on. */
	@Implements(TabHost.class)
	public static class ShadowTabHostSameTab extends ShadowTabHost {
		@Implementation
		@Override
		protected void setCurrentTabByTag(String tag) {
			if (!tag.equals(getCurrentTabTag())) {
				super.setCurrentTabByTag(tag);
			}
		}
	}

	@Before
	public void newInstall() {
		ThisPhone.setU(new User());
		ThisPhone.setCategory(new ArrayList<XhCategory>());
		ThisPhone.setLastViewId(0);
		ThisPhone.setLastViewCatIndex(0);
		AppConnect.getInstance(context()).setPoints(0);
		UmengUpdateAgent.publish(null);
		UmengUpdateAgent.setUpdateListener(null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String dir : new String[] { SdCardUtils.xiaoHuaFolderDir, SdCardUtils.downFolderDir,
				SdCardUtils.userHeadDir, SdCardUtils.myPhotoDir }) {
			File[] old = new File(dir).listFiles();
			for (File f : old == null ? new File[0] : old) {
				f.delete();
			}
			new File(dir).mkdirs();
		}
		network(ConnectivityManager.TYPE_WIFI);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until the condition holds, as replies come back on other threads. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Clicks as a user does and lets the main looper run what the click posted. */
	static void click(View v) {
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity or chooser the app asked the host to start, or null. */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The text of the latest MyToast. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.taost_txt)).getText().toString();
	}

	static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(toast()));
	}

	/** Saves the server's categories as WelcomeActivity does and hands them to ThisPhone. */
	static void loadCategories() {
		Dao dao = new Dao(context());
		dao.delAllCategory();
		for (XhServer.Category c : server.categories) {
			dao.saveXhCategory(c.id, c.value, c.allowDownload);
		}
		ThisPhone.setCategory(dao.getAllCategory());
		dao.close();
	}

	/** Logs in through the server as PersonalActivity does. */
	static void login(String uname) {
		XhServer.User u = server.users.get(uname);
		User user = new User();
		user.setId(u.id);
		user.setUname(u.uname);
		user.setUpass(u.upass);
		user.setName(u.name);
		user.setPhoto("default");
		ThisPhone.setU(user);
	}

	/** The online hall as the first tab of MainActivity, once its first page has come. */
	static HallActivity hall() {
		loadCategories();
		HallActivity hall = new Main().tab(HallActivity.class);
		waitFor("the first page", () -> hall.viewList.size() > 0);
		return hall;
	}

	/** MainActivity with its tab activities, each built as the host builds them: child of main. */
	static class Main {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		<T extends Activity> T tab(Class<T> type) {
			ActivityController<T> c = Robolectric.buildActivity(type);
			shadowOf(c.get()).setParent(main);
			return c.setup().get();
		}
	}
}
