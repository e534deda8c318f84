/*
 * Tests the offline download screen, where points bought through `AppConnect` limit how many jokes
 * can be saved into the local `Dao`. It also tests the offline hall, which pages through the saved
 * jokes the way the online hall pages through server batches. `download` sets the points before
 * opening the tab, because the screen reads them when it starts, and `saved` reads one page from
 * the database and closes it.
 */
package com.xq.xhdyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.waps.AppConnect;

import com.xq.xhdyy.model.XhCategory;
import com.xq.xhdyy.model.XiaoHua;
import com.xq.xhdyy.util.Dao;

import java.io.File;
import java.util.List;

import org.junit.Test;

import xhserver.XhServer;

public class OfflineTest extends AppTestBase {

	static DownloadActivity download(int points) {
		loadCategories();
		AppConnect.getInstance(context()).setPoints(points);
		return new Main().tab(DownloadActivity.class);
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Opens and closes its own `Dao` for each call, so it can be called again inside a wait.
	 */
	static List<XiaoHua> saved(int page) {
		Dao dao = new Dao(context());
		List<XiaoHua> list = dao.getAllXiaohua(page);
		dao.close();
		return list;
	}

	@Test
	public void withoutPointsNothingCanBeSaved() {
		DownloadActivity d = download(0);
		Spinner sp = (Spinner) d.findViewById(R.id.act_down_cat);
		assertEquals(3, sp.getAdapter().getCount());
		for (int i = 0; i < sp.getAdapter().getCount(); i++) {
			// Every category offered for download has a download allowance above zero.
			assertTrue(((XhCategory) sp.getAdapter().getItem(i)).getAllowDownload() > 0);
		}
		assertEquals("0", text(d.findViewById(R.id.act_down_jf)));
		click(d.findViewById(R.id.act_down_add));
		// With 0 points the first "add" is refused, the count stays 0 and saving stays disabled.
		assertEquals("你的积分只能离线这么多啦，赶快去挣点吧~", toast());
		assertEquals("0", ((EditText) d.findViewById(R.id.act_down_txt)).getText().toString());
		assertFalse(d.findViewById(R.id.act_down_ok).isEnabled());
	}

	@Test
	public void pointsPayForSavingJokesWithTheirPictures() {
		DownloadActivity d = download(30);
		assertEquals("30", text(d.findViewById(R.id.act_down_jf)));
		for (int i = 0; i < 3; i++) {
			click(d.findViewById(R.id.act_down_add));
		}
		// 30 points allow 3 jokes and the fourth add is refused, so each joke costs 10 points.
		assertEquals("3", ((EditText) d.findViewById(R.id.act_down_txt)).getText().toString());
		click(d.findViewById(R.id.act_down_add));
		assertEquals("你的积分只能离线这么多啦，赶快去挣点吧~", toast());
		assertTrue(d.findViewById(R.id.act_down_ok).isEnabled());
		click(d.findViewById(R.id.act_down_ok));
		waitForToast("离线完成");
		assertEquals(View.VISIBLE, d.findViewById(R.id.act_down_downing).getVisibility());
		assertTrue(text(d.findViewById(R.id.act_down_tdown)).startsWith("离线完成"));
		// Saving spends all 30 points.
		assertEquals("0", text(d.findViewById(R.id.act_down_jf)));
		List<XiaoHua> saved = saved(1);
		assertEquals(3, saved.size());
		// Saving starts from the newest joke, 24.
		assertEquals(24, saved.get(0).getId());
		String pic = saved.get(0).getPics().get(0).getPic();
		waitFor("the picture", () -> new File(pic).length() > 0);

		AppConnect.getInstance(context()).setPoints(10);
		// A new tab instance is opened so that it reads the new balance of 10 points, which is
		// enough for one more joke.
		DownloadActivity again = new Main().tab(DownloadActivity.class);
		click(again.findViewById(R.id.act_down_add));
		click(again.findViewById(R.id.act_down_ok));
		waitFor("the fourth joke", () -> saved(1).size() == 4);
		// The next save goes on after the jokes already saved (24, 23 and 22) and stores joke 21
		// as the fourth.
		assertEquals(21, saved(1).get(3).getId());
	}

	@Test
	public void theTypedCountIsWhatIsSavedWhileThePointsPayForIt() {
		DownloadActivity d = download(30);
		EditText count = (EditText) d.findViewById(R.id.act_down_txt);
		count.setText("4");
		// 4 is more than 30 points pay for, so saving is disabled; 2 is within the limit, and
		// exactly 2 are saved.
		assertFalse(d.findViewById(R.id.act_down_ok).isEnabled());
		count.setText("2");
		click(d.findViewById(R.id.act_down_ok));
		waitForToast("离线完成");
		assertEquals(2, saved(1).size());
	}

	@Test
	public void theOfflineHallShowsTheSavedJokesPageByPage() {
		loadCategories();
		LxHallActivity empty = new Main().tab(LxHallActivity.class);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.act_lxhall_nolx).getVisibility());
		assertEquals("你还没有离线任何东西呢", toast());

		Dao dao = new Dao(context());
		// Twelve jokes are written straight into the database, bypassing the download screen.
		for (int id = 1; id <= 12; id++) {
			XiaoHua x = new XiaoHua();
			x.setId(id);
			x.setTitle("离线" + id);
			x.setContents("内容" + id);
			x.setUname("小明");
			x.setUphoto("default");
			x.setLitpic("lit" + id);
			dao.saveXiaoHua(x);
		}
		dao.close();
		LxHallActivity lx = new Main().tab(LxHallActivity.class);
		assertEquals(View.GONE, lx.findViewById(R.id.act_lxhall_nolx).getVisibility());
		// As online, the first page shows ten jokes plus one trailing page; the newest id, 12,
		// comes first.
		assertEquals(11, lx.viewList.size());
		assertEquals(11, lx.page.getChildCount());
		assertEquals("离线12", HallActivityTest.title(lx.viewList.get(0)));
		// The saved `litpic` value is read back unchanged.
		assertEquals("lit12", saved(1).get(0).getLitpic());
		lx.vp.setCurrentItem(10);
		// The next page holds jokes 2 and 1 plus the trailing page, which is 3 views.
		assertEquals("离线2", HallActivityTest.title(lx.viewList.get(0)));
		assertEquals(3, lx.viewList.size());
		lx.vp.setCurrentItem(2);
		// Asking past the last saved page keeps the current pages and only shows a toast.
		assertEquals("已经没有啦", toast());
		assertEquals("离线2", HallActivityTest.title(lx.viewList.get(0)));
		for (int i = 0; i < lx.vp.getChildCount(); i++) {
			// Every child left in the pager is a current page, so no view from the earlier page
			// remains.
			assertTrue(lx.viewList.contains(lx.vp.getChildAt(i)));
		}

		click(lx.viewList.get(0).findViewById(R.id.item_hall_share));
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("离线2\n\n内容2", send.getStringExtra(Intent.EXTRA_TEXT));
		login("xiaohong02");
		// Votes from the offline hall still go to the server, here for saved joke 2.
		XhServer.Joke j = server.joke(2);
		int good = j.goodpost;
		Button ding = (Button) lx.viewList.get(0).findViewById(R.id.item_hall_ding);
		click(ding);
		waitFor("the vote", () -> ding.getText().toString().equals("得顶啊（1）"));
		assertEquals(good + 1, j.goodpost);
	}

	@Test
	public void savedPicturesShowInTheOfflineHall() {
		DownloadActivity d = download(10);
		click(d.findViewById(R.id.act_down_add));
		click(d.findViewById(R.id.act_down_ok));
		waitForToast("离线完成");
		String pic = saved(1).get(0).getPics().get(0).getPic();
		waitFor("the picture", () -> new File(pic).length() > 0);
		LxHallActivity lx = new Main().tab(LxHallActivity.class);
		// The offline hall shows the picture from the locally saved file.
		assertNotNull(((ImageView) lx.viewList.get(0).findViewById(R.id.item_hall_img)).getDrawable());
		click(lx.viewList.get(0).findViewById(R.id.item_hall_img));
		assertEquals(pic, nextStarted().getStringExtra("file"));

		// This button switches back to the online hall tab.
		click(lx.findViewById(R.id.act_lxhall_zx));
		assertEquals("hall", ((TabActivity) lx.getParent()).getTabHost().getCurrentTabTag());
		assertEquals("已经转换到在线模式", toast());
	}
}
