/*
 * Tests how comments on a joke are written and read, both from the comment dialog on a hall page
 * and from the comment screen itself. `commentForm` opens the dialog from a hall page, and
 * `comments` builds the comment screen from the intent that a click started. The tests post
 * through the shared test server and then check its counts and comment list. Each test cleans up
 * the server data or default time zone it changed, so that later tests see the seeded state.
 */
package com.xq.xhdyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xq.xhdyy.model.User;
import com.xq.xhdyy.model.XiaoHua;
import com.xq.xhdyy.util.DingCaiDialog;
import com.xq.xhdyy.util.ThisPhone;

import java.io.File;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import xhserver.XhServer;

public class FeedBackActivityTest extends AppTestBase {

	/** The comment form of the joke on the hall's page, opened with its comment button. */
	static DingCaiDialog commentForm(HallActivity hall, int page) {
		// The dialog is fetched as the latest one shown, so this click must be what opened it.
		click(hall.viewList.get(page).findViewById(R.id.item_hall_ping));
		return (DingCaiDialog) ShadowDialog.getLatestDialog();
	}

	static FeedBackActivity comments(Intent i) {
		// Fails early if the click started some other screen, before an activity is built from the
		// intent.
		assertEquals(FeedBackActivity.class.getName(), i.getComponent().getClassName());
		FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class, i).setup().get();
		// Either condition ends the wait, so a joke with no comments (loading stops with an empty
		// list) returns as soon as one with comments does.
		waitFor("the comments", () -> f.canLoadable == false || f.flist.size() > 0);
		return f;
	}

	static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void theCommentFormPostsAndOpensTheComments() {
		login("xiaohong02");
		HallActivity hall = hall();
		// Hall page 0 holds joke 24 and the pages count down, so page 3 is joke 21, the joke
		// checked on the server below.
		Button ping = (Button) hall.viewList.get(3).findViewById(R.id.item_hall_ping);
		int before = server.joke(21).feedbackcount;
		DingCaiDialog form = commentForm(hall, 3);
		// With the text box still empty, submitting only shows a toast and the form stays usable
		// for the second try.
		click(form.findViewById(R.id.ping_toast_ok));
		assertEquals("还没有填内容呢", toast());
		((EditText) form.findViewById(R.id.ping_toast_edit)).setText("好笑");
		click(form.findViewById(R.id.ping_toast_ok));
		waitForToast("评论成功");
		assertEquals(before + 1, server.joke(21).feedbackcount);
		assertEquals("好笑", server.comments.get(server.comments.size() - 1).contents);
		// The hall's comment button shows the new count without a reload.
		assertEquals(String.valueOf(before + 1), ping.getText().toString());
		assertFalse(form.isShowing());
		// A successful post also starts the comment screen for the same joke.
		Intent opened = nextStarted();
		assertEquals(21, ((XiaoHua) opened.getSerializableExtra("xiaohua")).getId());

		// The form closed after posting, so a fresh one is opened to try its second button.
		form = commentForm(hall, 3);
		click(form.findViewById(R.id.ping_toast_lookmore));
		assertEquals(21, ((XiaoHua) nextStarted().getSerializableExtra("xiaohua")).getId());
	}

	@Test
	public void theCommentsComePageByPageWithTheirCommenters() {
		XhServer.Joke j = server.joke(5);
		for (int i = 1; i <= 12; i++) {
			XhServer.Comment c = new XhServer.Comment();
			c.cid = j.id;
			c.uid = 1;
			c.contents = "评论" + i;
			// The day is i % 9 + 1, which stays between 1 and 9, so the leading "0" always gives
			// two digits; for i = 1 it is 2, the day the first item's date check expects.
			c.pubdate = "2026-12-0" + (i % 9 + 1) + " 10:00:00";
			server.comments.add(c);
		}
		// The comments are added to the server shared by other tests, so `finally` removes them
		// even when an assertion fails.
		try {
			XiaoHua x = new XiaoHua();
			x.setId(j.id);
			FeedBackActivity f = comments(new Intent(context(), FeedBackActivity.class).putExtra("xiaohua", x));
			ListView lv = (ListView) f.findViewById(R.id.act_feedback_lv);
			// Only the first 10 of the 12 comments come in the first page.
			assertEquals(10, f.flist.size());
			assertEquals(View.GONE, f.findViewById(R.id.act_feedback_nofeedback).getVisibility());
			View item = lv.getAdapter().getView(0, null, lv);
			// uid 1 resolves to the commenter name shown, and the first comment is floor 1.
			assertEquals("小明", text(item, R.id.item_feedback_others_name));
			assertEquals("1", text(item, R.id.item_feedback_others_floor));
			assertEquals("评论1", text(item, R.id.item_feedback_others_detail));
			assertEquals("2026-12-02 10:00:00", text(item, R.id.item_feedback_others_date));
			// A view is built again after the avatar file exists, because the first one was made
			// before the download finished.
			waitFor("the avatar", () -> new File(f.flist.get(0).getPhoto()).exists());
			assertNotNull(((ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_feedback_others_photo))
					.getDrawable());

			// Driving the list's own scroll listener stands in for a real fling: first 5 plus 6
			// visible reaches the total of 11, so the last row is on screen.
			AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
			scroll.onScroll(lv, 5, 6, 11);
			scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// The wait ends at exactly 12 items, when the second page brings the remaining 2.
			waitFor("page 2", () -> f.flist.size() == 12);
			assertEquals("评论12", f.flist.get(11).getContents());
			// 7 + 6 reaches the new total of 13, which asks for a third page; it is empty, so
			// loading stops with the page counter at 3.
			scroll.onScroll(lv, 7, 6, 13);
			scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor("the end", () -> !f.canLoadable);
			assertEquals(View.VISIBLE, f.findViewById(R.id.colic_list_footer_btn).getVisibility());
			assertEquals(3, f.cpage);
		} finally {
			server.comments.clear();
		}
	}

	@Test
	public void postingAddsTheCommentAndHandsTheCountBack() {
		HallActivity hall = hall();
		// Page 4 is joke 20, which has no seeded comments.
		Button ping = (Button) hall.viewList.get(4).findViewById(R.id.item_hall_ping);
		click(ping);
		assertEquals("登陆后才能操作哦", toast());
		// Consumes the login screen the refused click started, so the next `nextStarted` returns
		// the comment screen.
		nextStarted();

		login("xiaohong02");
		click(commentForm(hall, 4).findViewById(R.id.ping_toast_lookmore));
		FeedBackActivity f = comments(nextStarted());
		assertEquals(View.VISIBLE, f.findViewById(R.id.act_feedback_nofeedback).getVisibility());
		int before = server.joke(20).feedbackcount;
		// An empty submission must leave the server count unchanged.
		click(f.findViewById(R.id.act_feedback_ok));
		assertEquals(before, server.joke(20).feedbackcount);
		((EditText) f.findViewById(R.id.act_feedback_txt)).setText("哈哈");
		TimeZone zone = TimeZone.getDefault();
		// A zone where it is 15 o'clock now, so a 12-hour date would be off by twelve hours.
		int offset = Math.floorMod(15 - LocalTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
		// `%+03d` always writes a sign and two digits, such as "GMT-12:00" or "GMT+03:00".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		try {
			click(f.findViewById(R.id.act_feedback_ok));
			waitForToast("评论成功");
			String posted = server.comments.get(server.comments.size() - 1).pubdate;
			// The first 13 characters cover the date and the hour, so the comment shown locally
			// must agree with the server's time to the hour.
			assertEquals(posted.substring(0, 13), f.flist.get(0).getPubdate().substring(0, 13));
		} finally {
			// The default zone is JVM-wide, so it is put back even if the post fails.
			TimeZone.setDefault(zone);
		}
		assertEquals(before + 1, server.joke(20).feedbackcount);
		assertEquals("哈哈", f.flist.get(0).getContents());
		assertEquals("", ((EditText) f.findViewById(R.id.act_feedback_txt)).getText().toString());
		assertEquals(View.GONE, f.findViewById(R.id.act_feedback_nofeedback).getVisibility());
		// A blank `User` counts as logged out here, so the next post is refused and the login
		// screen opens.
		ThisPhone.setU(new User());
		click(f.findViewById(R.id.act_feedback_ok));
		assertEquals("登陆后才能评论哦", toast());
		assertEquals(PersonalActivity.class.getName(), nextStarted().getComponent().getClassName());

		click(f.findViewById(R.id.act_feedback_back));
		assertTrue(f.isFinishing());
		// After leaving the comment screen, the hall button keeps the count raised by this test's
		// post.
		assertEquals(String.valueOf(before + 1), ping.getText().toString());
	}
}
