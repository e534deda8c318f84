/*
 * Tests the settings screen: clearing caches after a confirmation, the feedback, about and share
 * entries, and the update check. It also tests the self-update service, which downloads the
 * package and reports the result by broadcast, and the update thread, which reads the newest
 * version into `VersionConfig`. `confirm` clicks a setting and accepts its dialog, and
 * `downloadFinished` starts the service and returns its broadcast.
 */
package com.xq.xhdyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.xq.xhdyy.model.XiaoHua;
import com.xq.xhdyy.update.ConfigUpdate;
import com.xq.xhdyy.update.SelfUpdateService;
import com.xq.xhdyy.update.UpdateThread;
import com.xq.xhdyy.update.VersionConfig;
import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.Dao;
import com.xq.xhdyy.util.SdCardUtils;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {

	static SettingsActivity settings() {
		return new Main().tab(SettingsActivity.class);
	}

	/** Clicks a setting, checks what its confirmation asks and accepts it. */
	static void confirm(SettingsActivity s, int id, String question) {
		click(s.findViewById(id));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(ask).getMessage().toString());
		click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	static File file(String dir, String name) throws IOException {
		File f = new File(dir, name);
		// `createNewFile` returns false for an existing file, so this also shows the folder
		// started without it.
		assertTrue(f.createNewFile());
		return f;
	}

	@Test
	public void clearingAsksFirstThenEmptiesWhatItNames() throws IOException {
		SettingsActivity s = settings();
		File head = file(SdCardUtils.userHeadDir, "user_1.png");
		File pic = file(SdCardUtils.xiaoHuaFolderDir, "p24.png");
		File mine = file(SdCardUtils.myPhotoDir, "photo.jpg");
		File down = file(SdCardUtils.downFolderDir, "p1.png");
		Dao dao = new Dao(context());
		XiaoHua x = new XiaoHua();
		x.setId(3);
		dao.saveXiaoHua(x);
		dao.close();

		confirm(s, R.id.set_clear_head, "确定清除所有头像缓存吗？");
		assertEquals("清除所有头像缓存完成", toast());
		assertFalse(head.exists());
		// Clearing avatars leaves the joke pictures alone.
		assertTrue(pic.exists());

		confirm(s, R.id.set_clear_photo, "确定删除所有图片缓存吗？");
		assertEquals("删除所有图片缓存成功", toast());
		assertFalse(pic.exists());
		// The picture clear empties both the joke picture folder and the user's own photo folder,
		// but not the offline downloads.
		assertFalse(mine.exists());
		assertTrue(down.exists());

		confirm(s, R.id.set_clear_down, "确定删除所有离线数据吗？");
		assertEquals("删除所有离线数据成功", toast());
		assertFalse(down.exists());
		// The offline clear also empties the saved jokes in the database, not just the downloaded
		// files.
		assertEquals(0, OfflineTest.saved(1).size());
	}

	@Test
	public void feedbackAboutAndShareOpenTheirScreens() {
		SettingsActivity s = settings();
		click(s.findViewById(R.id.set_gbk));
		assertEquals("意见反馈", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		click(s.findViewById(R.id.set_about));
		Intent about = nextStarted();
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertEquals(ConfigUtil.mzsm, about.getDataString());
		// The about page is the `mzsm` address on the test server, opened in a viewer.
		assertTrue(ConfigUtil.mzsm.startsWith(server.address()));

		click(s.findViewById(R.id.set_share));
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(ConfigUtil.smsDownMsg, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void checkingForAnUpdate() {
		SettingsActivity s = settings();
		click(s.findViewById(R.id.set_update));
		assertEquals("已经是最新版本了。", toast());

		// After this response is published, the same click offers version 1.1 with its feature
		// text instead of the "latest version" toast.
		UmengUpdateAgent.publish(new UpdateResponse(2, "1.1", "更快了"));
		click(s.findViewById(R.id.set_update));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		assertEquals("更快了", shadowOf(offer).getMessage().toString());
	}

	static Intent downloadFinished(String url) {
		Intent start = new Intent(context(), SelfUpdateService.class).putExtra("title", "xhdyy")
				.putExtra("icon", R.drawable.ic_launcher).putExtra("downloadUrl", url);
		// `startCommand(0, 1)` passes no flags and start id 1.
		Robolectric.buildService(SelfUpdateService.class, start).create().startCommand(0, 1);
		// A one-element array lets the lambda below store the found intent, since a local captured
		// by a lambda cannot be reassigned.
		Intent[] done = new Intent[1];
		waitFor("the broadcast", () -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				// Every broadcast so far is scanned, and the last one with the download action
				// wins.
				if (ConfigUtil.ACTION_BROCAST_DOWNLOAD.equals(i.getAction())) {
					done[0] = i;
				}
			}
			return done[0] != null;
		});
		return done[0];
	}

	@Test
	public void theUpdateServiceDownloadsAndOffersTheInstall() {
		SettingsActivity s = settings();
		Intent done = downloadFinished(ConfigUpdate.url_update);
		assertEquals("ok", done.getStringExtra("result"));
		Uri apk = done.getParcelableExtra("uri");
		// The saved package has exactly as many bytes as the server's file.
		assertEquals(server.files.get("apkupdate/xhdyy.apk").length, new File(apk.getPath()).length());
		AlertDialog ready = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载完成，点击确定安装", shadowOf(ready).getMessage().toString());
		// Here the install is started from the negative button.
		click(ready.getButton(DialogInterface.BUTTON_NEGATIVE));
		Intent install = nextStarted();
		assertEquals(apk, install.getData());
		// The install intent carries the downloaded file and the Android package MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void aFailedUpdateDownloadSaysSo() {
		settings();
		// `none.apk` is not on the server, so the service reports the failure both in the
		// broadcast and in a toast.
		assertEquals("下载失败", downloadFinished(ConfigUtil.SERVER_HOST + "apkupdate/none.apk").getStringExtra("result"));
		assertEquals("下载失败", toast());
	}

	@Test
	public void theUpdateThreadReadsTheNewestVersion() {
		// These fields make the server report a newer version 2 named 1.1.
		server.updated = true;
		server.lastVersionCode = 2;
		server.lastVersionName = "1.1";
		server.lastVersionFeature = "更快了";
		try {
			// -1 marks "no message yet", because 0 is the value expected.
			int[] what = { -1 };
			new UpdateThread(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					what[0] = msg.what;
				}
			}).start();
			// The handler runs on the main looper, so the wait has to let that looper process the
			// message.
			waitFor("the version", () -> what[0] != -1);
			assertEquals(0, what[0]);
			assertTrue(VersionConfig.needUpdate());
			assertEquals("1.1", VersionConfig.getLastVersionName());
			assertEquals("更快了", VersionConfig.getLastVersionFeature());
		} finally {
			// Only the flag is reset, which makes the server stop offering the update to later
			// tests.
			server.updated = false;
		}
	}
}
