/*
 * Tests the online joke hall, which shows one joke per `ViewPager` page and loads a further batch
 * from the shared test server when the last page is reached. The tests cover paging to the end, a
 * batch whose data cannot be read, the ad thread's lifetime, category choice and the resume
 * prompt. They also cover picture and avatar downloads, votes, sharing and the switch to the
 * offline hall. Tests that change server jokes or static settings restore them in `finally`,
 * because other tests rely on the seeded data.
 */
package com.xq.xhdyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.DingCaiDialog;
import com.xq.xhdyy.util.PopupDialog;
import com.xq.xhdyy.util.SdCardUtils;
import com.xq.xhdyy.util.ThisPhone;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import xhserver.XhServer;

public class HallActivityTest extends AppTestBase {

	static String title(View page) {
		return ((TextView) page.findViewById(R.id.item_hall_title)).getText().toString();
	}

	@Test
	public void pagesLoadUntilThePastTheEndToast() {
		HallActivity hall = hall();
		assertEquals(" 全部 ", ((TextView) hall.findViewById(R.id.act_hall_title)).getText().toString());
		// Ten joke pages plus one trailing page, which has no title view and is the page whose
		// arrival asks for more.
		assertEquals(11, hall.viewList.size());
		assertEquals(11, hall.page.getChildCount());
		assertEquals("笑话24", title(hall.viewList.get(0)));
		assertNull(hall.viewList.get(10).findViewById(R.id.item_hall_title));
		// Each of the ten joke pages logs one entry under this tag.
		assertEquals(10, ShadowLog.getLogsForTag("AdView").size());

		// Moving to page 10 replaces the pages with the next batch, so page 0 goes from joke 24 to
		// 14 and then to 4.
		hall.vp.setCurrentItem(10);
		waitFor("page 2", () -> title(hall.viewList.get(0)).equals("笑话14"));
		hall.vp.setCurrentItem(10);
		waitFor("page 3", () -> title(hall.viewList.get(0)).equals("笑话4"));
		// The last batch holds jokes 4 down to 1 plus the trailing page, so there are 5 pages.
		assertEquals(5, hall.viewList.size());
		// Page 4 is now the trailing page; this request finds nothing, which clears `canloadable`
		// and leaves `pageNo` at 4.
		hall.vp.setCurrentItem(4);
		waitForToast("已经没有了呢");
		assertFalse(hall.canloadable);
		assertEquals(4, hall.pageNo);
		// Once loading has stopped, coming back to the trailing page shows a different toast.
		hall.vp.setCurrentItem(3);
		hall.vp.setCurrentItem(4);
		assertEquals("没有啦，别急，很快就会更新", toast());

		hall.setCategoryListIndex(2);
		// Category index 2 leaves out joke 23, so its second page is joke 22.
		waitFor("段子", () -> title(hall.viewList.get(1)).equals("笑话22"));
		hall.vp.setCurrentItem(10);
		waitFor("段子 page 2", () -> title(hall.viewList.get(0)).equals("笑话4"));

		// Message 1 on the ad handler is what brings up the pop ad, seen here through its log tag.
		hall.adhandler.sendEmptyMessage(1);
		waitFor("the pop ad", () -> !ShadowLog.getLogsForTag("AppConnect").isEmpty());
	}

	@Test
	public void anUnreadableBatchKeepsTheShownPages() {
		HallActivity hall = hall();
		XhServer.Joke j = server.joke(10);
		// A missing title makes the batch of jokes 14 to 5 unreadable, and that batch is the one
		// the move to page 10 asks for.
		j.title = null;
		try {
			hall.vp.setCurrentItem(10);
			waitForToast("解析JSON失败");
			assertEquals(11, hall.viewList.size());
			assertEquals("笑话24", title(hall.viewList.get(0)));
		} finally {
			// Puts back the title the seeded joke has, so later tests read valid data.
			j.title = "笑话10";
		}
	}

	@Test
	public void leavingTheHallStopsItsAdThread() throws InterruptedException {
		loadCategories();
		ActivityController<HallActivity> c = Robolectric.buildActivity(HallActivity.class);
		// The hall runs as a tab, so it is given the main activity as parent before `setup`
		// creates it.
		shadowOf(c.get()).setParent(new Main().main);
		HallActivity hall = c.setup().get();
		assertTrue(hall.t.isAlive());
		c.pause().stop().destroy();
		// Gives the thread up to 5 seconds to notice the activity is gone before checking that it
		// ended.
		hall.t.join(5000);
		assertFalse(hall.t.isAlive());
	}

	@Test
	public void pickingACategoryReloadsTheHall() {
		HallActivity hall = hall();
		click(hall.findViewById(R.id.act_hall_sx));
		PopupDialog pop = (PopupDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) pop.findViewById(R.id.popGrid);
		// The grid has one more cell than the server has categories.
		assertEquals(server.categories.size() + 1, grid.getAdapter().getCount());
		// Position 2 picks the same category that `setCategoryListIndex(2)` picks in the paging
		// test.
		grid.performItemClick(null, 2, 2);
		assertFalse(pop.isShowing());
		waitFor("段子", () -> title(hall.viewList.get(0)).equals("笑话24") && hall.viewList.size() == 11
				&& title(hall.viewList.get(1)).equals("笑话22"));
		assertEquals("段子", ((TextView) hall.findViewById(R.id.act_hall_title)).getText().toString());
		// The chosen index is stored, so the hall can use it later.
		assertEquals(2, ThisPhone.getLastViewCatIndex());
	}

	@Test
	public void theResumePromptGoesOnFromTheLastViewedJoke() {
		// `commit` writes at once, so the hall built next reads joke 19 and category 1.
		context().getSharedPreferences("user_info", 0).edit().putInt("lastViewId", 19).putInt("lastViewCatIndex", 1)
				.commit();
		HallActivity hall = hall();
		View prompt = hall.findViewById(R.id.act_hall_lastview);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		click(hall.findViewById(R.id.act_hall_lastok));
		assertEquals(View.GONE, prompt.getVisibility());
		// Loading resumes after joke 19; in category 1 that first gives joke 17, and page 8 is
		// joke 1.
		waitFor("jokes after 19", () -> title(hall.viewList.get(0)).equals("笑话17"));
		assertEquals("冷笑话", ((TextView) hall.findViewById(R.id.act_hall_title)).getText().toString());
		assertEquals("笑话1", title(hall.viewList.get(8)));

		// A second hall is built from the same stored values, so it shows the prompt again and can
		// test the cancel button.
		HallActivity other = hall();
		click(other.findViewById(R.id.act_hall_lastcacle));
		assertEquals(View.GONE, other.findViewById(R.id.act_hall_lastview).getVisibility());
	}

	@Test
	public void picturesDownloadShowAndOpenTheGallery() {
		HallActivity hall = hall();
		View page = hall.viewList.get(0);
		ImageView img = (ImageView) page.findViewById(R.id.item_hall_img);
		// Both the image and the hidden progress bar are required, so the wait covers the whole
		// download.
		waitFor("the picture", () -> img.getDrawable() != null
				&& page.findViewById(R.id.item_hall_pb).getVisibility() == View.GONE);
		String file = SdCardUtils.xiaoHuaFolderDir + File.separator + "p24.png";
		assertTrue(new File(file).length() > 0);
		// The avatar of uid 1 is cached under its own name in the head folder.
		assertTrue(new File(SdCardUtils.userHeadDir, "user_1.png").exists());
		waitFor("the avatar", () -> ((ImageView) page.findViewById(R.id.item_hallview_photo)).getDrawable() != null);

		click(img);
		Intent gallery = nextStarted();
		// The gallery gets the local file path, not the server URL.
		assertEquals(file, gallery.getStringExtra("file"));
		GrallyActivity g = Robolectric.buildActivity(GrallyActivity.class, gallery).setup().get();
		assertNotNull(((ImageView) g.findViewById(R.id.act_gallery)).getDrawable());
	}

	@Test
	public void aMissingPictureSaysSo() {
		XhServer.Joke j = server.addJoke(1, "缺图", "", 3);
		// The picture is registered and then its bytes are removed from the server, so the
		// download fails.
		server.addPic(j, "upload/pic/missing.png", new byte[] { 1 });
		server.files.remove("upload/pic/missing.png");
		try {
			hall();
			waitForToast("图片加载失败");
			// The failed download leaves no partial file behind.
			assertFalse(new File(SdCardUtils.xiaoHuaFolderDir, "missing.png").exists());
		} finally {
			// The extra joke is removed from the shared server even if an assertion fails.
			server.jokes.remove(j);
		}
	}

	@Test
	public void votesReachTheServerWhenLoggedIn() {
		HallActivity hall = hall();
		// Page 1 is joke 23.
		View page = hall.viewList.get(1);
		Button ding = (Button) page.findViewById(R.id.item_hall_ding);
		click(ding);
		assertEquals("登陆后才能操作哦", toast());
		assertEquals(PersonalActivity.class.getName(), nextStarted().getComponent().getClassName());

		login("xiaohong02");
		XhServer.Joke j = server.joke(23);
		// The counts are read after login and before voting, so the checks compare against the
		// numbers just before each click.
		int good = j.goodpost, bad = j.badpost;
		click(ding);
		// The vote count is shown in the button text inside full-width brackets.
		waitFor("the vote", () -> ding.getText().toString().equals("得顶啊（" + (good + 1) + "）"));
		assertEquals(good + 1, j.goodpost);
		// A successful vote also opens the vote dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DingCaiDialog);
		Button cai = (Button) page.findViewById(R.id.item_hall_cai);
		click(cai);
		waitFor("the vote", () -> cai.getText().toString().equals("匿了吧（" + (bad + 1) + "）"));
		assertEquals(bad + 1, j.badpost);
	}

	@Test
	public void shareSendsTheTextAndTheDownloadedPicture() {
		HallActivity hall = hall();
		click(hall.viewList.get(1).findViewById(R.id.item_hall_share));
		// The started intent is a chooser; the send intent travels as its `EXTRA_INTENT`.
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("笑话23\n\n第23个笑话的内容。", send.getStringExtra(Intent.EXTRA_TEXT));
		// Joke 23 has no picture, so nothing is attached.
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

		View page = hall.viewList.get(0);
		// Joke 24's picture must be downloaded before sharing, because the stream comes from the
		// local file.
		waitFor("the picture", () -> ((ImageView) page.findViewById(R.id.item_hall_img)).getDrawable() != null);
		click(page.findViewById(R.id.item_hall_share));
		send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("笑话24\n\n第24个笑话的内容。", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(image.getPath()).length() > 0);
	}

	@Test
	public void theOfflineButtonsAndAFailedRequestLeadToTheOfflineHall() {
		HallActivity hall = hall();
		TabActivity main = (TabActivity) hall.getParent();
		// This button switches the main tabs to the offline hall and swaps which of the two hall
		// buttons is visible.
		click(hall.findViewById(R.id.act_hall_user));
		assertEquals("lxhall", main.getTabHost().getCurrentTabTag());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnlxHall).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btnHall).getVisibility());
		assertEquals("已经转换到离线模式", toast());

		String action = ConfigUtil.ACTION_GETXIAOHUA;
		// Port 1 on the loopback address makes the request fail, which shows the error panel.
		ConfigUtil.ACTION_GETXIAOHUA = "http://127.0.0.1:1/xhServer/getData!getXiaohua";
		try {
			HallActivity failed = new Main().tab(HallActivity.class);
			waitFor("the error panel", () -> failed.findViewById(R.id.act_hall_err).getVisibility() == View.VISIBLE);
			click(failed.findViewById(R.id.act_hall_lx));
			assertEquals("lxhall", ((TabActivity) failed.getParent()).getTabHost().getCurrentTabTag());
		} finally {
			// The URL is a static field shared by all tests, so it is put back whatever happens.
			ConfigUtil.ACTION_GETXIAOHUA = action;
		}
	}
}
