/*
 * Robolectric tests that drive the account screens against the XhServer instance shared through
 * AppTestBase: registration, login and logout, auto-login at the next start, password recovery,
 * profile editing with a picked avatar, and publishing a joke. Each test types into fields and
 * clicks, then waits for toasts or conditions, because server replies arrive on other threads. It
 * checks both the screens and the server's records. Tests that add server records remove them in
 * finally, so later tests see only the seeded users.
 */
package com.xq.xhdyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.xq.xhdyy.util.ThisPhone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import xhserver.XhServer;

public class AccountTest extends AppTestBase {

	/**
	 * Replaces the field's whole text, so typing into the same field twice overwrites rather than
	 * appends; the registration test relies on this when it retypes the account name.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Mode 0 is MODE_PRIVATE, the same file and mode the application reads at start, so tests can
	 * check what login and logout stored.
	 */
	static SharedPreferences userInfo() {
		return context().getSharedPreferences("user_info", 0);
	}

	/**
	 * Builds MainActivity, then PersonalActivity as one of its tab children.
	 */
	static PersonalActivity personal() {
		return new Main().tab(PersonalActivity.class);
	}

	static void login(PersonalActivity p, String uname, String upass) {
		type(p, R.id.act_per_uname, uname);
		type(p, R.id.act_per_upass, upass);
		// click idles the main looper once, but the server reply comes later, so callers still
		// wait for the result toast.
		click(p.findViewById(R.id.act_per_login));
	}

	/** Answers the picker and then the crop the activity asks for with a picture of the given size. */
	static void pickPicture(Activity a, int size) throws IOException {
		// The order is fixed: the activity first starts a pick, and only after that result does it
		// start a crop, whose EXTRA_OUTPUT file this helper fills.
		ShadowActivity s = shadowOf(a);
		ShadowActivity.IntentForResult pick = s.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		s.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		ShadowActivity.IntentForResult crop = s.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop's output file is written before the crop is answered, because the activity
		// reads that file when the result arrives.
		FileOutputStream f = new FileOutputStream(out.getPath());
		f.write(XhServer.png(size, size, 0x4CAF50));
		f.close();
		s.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void registeringChecksTheFormAndLogsIn() {
		RegActivity r = Robolectric.buildActivity(RegActivity.class).setup().get();
		// An empty form is rejected locally with a toast, so toast() can read it right after the
		// click without waiting.
		click(r.findViewById(R.id.act_reg_reg));
		assertEquals("您有未填写的项目", toast());
		type(r, R.id.act_reg_uname, "abcdefg");
		type(r, R.id.act_reg_upass, "pass1");
		type(r, R.id.act_reg_name, "新人");
		type(r, R.id.act_reg_email, "new@example.com");
		click(r.findViewById(R.id.act_reg_reg));
		// "abcdefg" has seven letters, which trips the length rule before any request is sent.
		assertEquals("账号长度必须大于7位", toast());
		type(r, R.id.act_reg_uname, "xiaoming01");
		click(r.findViewById(R.id.act_reg_reg));
		// xiaoming01 is a seeded user, and this check needs the server's reply, hence
		// waitForToast.
		waitForToast("该账号已被注册");

		type(r, R.id.act_reg_uname, "newcomer8");
		// The finally removes newcomer8 from the server even when an assertion fails, so a rerun
		// can register it again.
		try {
			click(r.findViewById(R.id.act_reg_reg));
			waitForToast("注册成功，请牢记账号密码！");
			assertTrue(r.isFinishing());
			assertEquals("新人", server.users.get("newcomer8").name);
			// Registering also logs in: ThisPhone gets the new id, and the account and password
			// are saved to user_info.
			assertEquals(server.users.get("newcomer8").id, ThisPhone.getU().getId());
			assertEquals("newcomer8", userInfo().getString("uname", ""));
			assertEquals("pass1", userInfo().getString("upass", ""));
		} finally {
			server.users.remove("newcomer8");
		}
	}

	@Test
	public void loginShowsTheProfileAndLogoutTheFormAgain() {
		PersonalActivity p = personal();
		login(p, "xiaoming01", "wrong");
		waitForToast("账号或密码错误");
		// A rejected login leaves the user at id 0.
		assertEquals(0, ThisPhone.getU().getId());

		login(p, "xiaoming01", "123456");
		waitForToast("登录成功！");
		assertEquals(View.GONE, p.findViewById(R.id.act_per_login_layout).getVisibility());
		assertEquals("小明", text(p, R.id.act_per_name));
		assertEquals("xiaoming@example.com", text(p, R.id.act_per_u_txt_email));
		assertEquals("xiaoming01", text(p, R.id.act_per_u_txt_uname));
		assertEquals(String.valueOf(server.users.get("xiaoming01").pingcount), text(p, R.id.act_per_u_ping_count));
		assertEquals("0", text(p, R.id.act_per_u_txt_score));
		waitFor("the avatar", () -> ((ImageView) p.findViewById(R.id.act_per_photo)).getDrawable() != null);
		// With the auto-login box unchecked, nothing is saved to user_info.
		assertEquals("", userInfo().getString("uname", ""));

		click(p.findViewById(R.id.act_per_u_logout));
		// Logout takes effect at once, with no server round trip, so no wait is needed.
		assertEquals(0, ThisPhone.getU().getId());
		assertEquals(View.VISIBLE, p.findViewById(R.id.act_per_login_layout).getVisibility());

		// Opened with isfromother set, the screen finishes itself after a successful login.
		PersonalActivity fromHall = Robolectric.buildActivity(PersonalActivity.class,
				new Intent(context(), PersonalActivity.class).putExtra("isfromother", true)).setup().get();
		login(fromHall, "xiaoming01", "123456");
		waitFor("going back", fromHall::isFinishing);
	}

	@Test
	public void autoLoginLogsInAtTheNextStart() {
		PersonalActivity p = personal();
		((CheckBox) p.findViewById(R.id.act_per_autologin)).setChecked(true);
		login(p, "xiaohong02", "654321");
		waitForToast("登录成功！");
		assertEquals("xiaohong02", userInfo().getString("uname", ""));
		assertEquals("654321", userInfo().getString("upass", ""));

		// Clearing the user and calling onCreate again acts as the next start, which should log in
		// from the saved account and password.
		ThisPhone.setU(new com.xq.xhdyy.model.User());
		RuntimeEnvironment.getApplication().onCreate();
		waitFor("the auto-login", () -> ThisPhone.getU().getId() == server.users.get("xiaohong02").id);

		click(personal().findViewById(R.id.act_per_u_logout));
		// The "x" default shows that logout stored empty strings rather than removing the keys,
		// since a removed key would return "x".
		assertEquals("", userInfo().getString("uname", "x"));
		assertEquals("", userInfo().getString("upass", "x"));
		ThisPhone.setU(new com.xq.xhdyy.model.User());
		RuntimeEnvironment.getApplication().onCreate();
		// Idling lets any posted reply run; with empty credentials no login thread starts, so the
		// user must still be at id 0.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, ThisPhone.getU().getId());
	}

	@Test
	public void findingThePasswordNeedsTheMatchingEmail() {
		FindPasswordActivity f = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		click(f.findViewById(R.id.act_findpass_ok));
		// Empty fields are rejected locally, before any request.
		assertEquals("账号和邮箱必须填写!", toast());
		type(f, R.id.act_findpass_uname, "xiaoming01");
		type(f, R.id.act_findpass_email, "other@example.com");
		click(f.findViewById(R.id.act_findpass_ok));
		waitForToast("账号和邮箱不匹配");
		// The mismatch message is both toasted and shown in the message view.
		assertEquals("账号和邮箱不匹配", text(f, R.id.act_findpass_msg));
		type(f, R.id.act_findpass_email, "xiaoming@example.com");
		click(f.findViewById(R.id.act_findpass_ok));
		// The success text embeds the user's name and password as the server holds them.
		waitFor("the password", () -> text(f, R.id.act_findpass_msg).equals("亲爱的小明您的密码是 ：123456，请牢记哦。"));
	}

	@Test
	public void editingTheProfileUploadsItAndShowsItBack() throws IOException {
		XhServer.User u = server.users.get("xiaohong02");
		PersonalActivity p = personal();
		login(p, "xiaohong02", "654321");
		waitForToast("登录成功！");
		click(p.findViewById(R.id.act_person_bedit));
		Intent edit = nextStarted();
		assertEquals(PersonEditActivity.class.getName(), edit.getComponent().getClassName());
		PersonEditActivity e = Robolectric.buildActivity(PersonEditActivity.class, edit).setup().get();
		type(e, R.id.act_personedit_name, "红红");
		type(e, R.id.act_personedit_qq, "10001");
		type(e, R.id.act_personedit_tel, "13800000000");
		click(e.findViewById(R.id.act_personedit_xc));
		// Supplies a 40 by 40 picture as the new avatar through the pick-then-crop sequence.
		pickPicture(e, 40);
		assertNotNull(((ImageView) e.findViewById(R.id.act_personedit_photo)).getDrawable());
		click(e.findViewById(R.id.act_personedit_ok));
		waitForToast("编辑完成");
		assertTrue(e.isFinishing());
		assertEquals("红红", u.name);
		assertEquals("13800000000", u.tel);
		// The server stores the avatar under a path built from the user id, for example
		// upload/head/user_7.jpg for id 7.
		assertEquals("upload/head/user_" + u.id + ".jpg", u.photo);
		assertTrue(server.files.get(u.photo).length > 0);

		// onResume is called directly so the profile screen refreshes with the edited data.
		p.onResume();
		assertEquals("红红", text(p, R.id.act_per_name));
		assertEquals("10001", text(p, R.id.act_per_u_txt_qq));
		assertTrue(new File(ThisPhone.getU().getPhoto()).exists());
		assertNotNull(((ImageView) p.findViewById(R.id.act_per_photo)).getDrawable());
		// Restores the seeded name and photo so later tests see xiaohong02 as before; qq and tel
		// keep the edited values.
		u.name = "小红";
		u.photo = "default";
	}

	@Test
	public void publishingSendsTheJokeToTheHall() throws IOException {
		// Categories are loaded first so the publish form's category spinner has entries to
		// select.
		loadCategories();
		MainActivity main = new Main().main;
		// Sets the logged-in user straight into ThisPhone, skipping the login screen.
		AppTestBase.login("xiaoming01");
		click(main.findViewById(R.id.btnPub));
		PublishDialog pub = Robolectric.buildActivity(PublishDialog.class, nextStarted()).setup().get();
		click(pub.findViewById(R.id.act_pub_ok));
		assertEquals("先写点东西啦", toast());

		type(pub, R.id.act_pub_title, "新笑话");
		type(pub, R.id.act_pub_content, "新内容");
		((Spinner) pub.findViewById(R.id.act_pub_category)).setSelection(1);
		click(pub.findViewById(R.id.act_pub_pick1));
		// The click shows the size-limit toast and also starts the picker that pickPicture answers
		// next.
		assertEquals("请选择小于800K的图片", toast());
		pickPicture(pub, 30);
		// The count before publishing marks where the new joke lands in server.jokes, and the
		// finally trims everything from that index on.
		int count = server.jokes.size();
		try {
			click(pub.findViewById(R.id.act_pub_ok));
			waitForToast("成功啦~");
			assertTrue(pub.isFinishing());
			XhServer.Joke j = server.jokes.get(count);
			assertEquals("新内容", j.contents);
			assertEquals(2, j.category);
			assertEquals(1, j.pics.size());
			// The new joke must head the first page the hall loads.
			assertEquals("新笑话", HallActivityTest.title(hall().viewList.get(0)));
		} finally {
			server.jokes.subList(count, server.jokes.size()).clear();
		}
	}
}
