/*
 * Tests the main activity's bottom buttons, which pick a tab and highlight only the pressed
 * button. It also tests the back-key confirmation, which saves the last viewed joke on exit, and
 * the publish button, which needs a login.
 */
package com.xq.xhdyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import com.xq.xhdyy.util.ThisPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestBase {

	static int background(View v) {
		// Returns the resource id the background was inflated from, so the check compares
		// drawables by resource rather than by object.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void eachButtonShowsItsTabAndTakesTheHighlight() {
		MainActivity main = new Main().main;
		int[] buttons = { R.id.btnDown, R.id.btnPerson, R.id.btnSet, R.id.btnHall };
		String[] tags = { "down", "per", "set", "hall" };
		for (int i = 0; i < buttons.length; i++) {
			click(main.findViewById(buttons[i]));
			assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
			for (int b : buttons) {
				// After each click, only the clicked button has the pressed background and the
				// other three have the plain one.
				assertEquals(b == buttons[i] ? R.drawable.qz_bg_toolbar_pressed : R.drawable.qz_bg_toolbar_null,
						background(main.findViewById(b)));
			}
		}
	}

	@Test
	public void leavingThroughBackSavesTheLastViewedJoke() {
		MainActivity main = new Main().main;
		ThisPhone.setLastViewId(17);
		ThisPhone.setLastViewCatIndex(2);
		// Both the down and up events are sent, because a single event does not complete the key
		// press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("真的要走了吗？", shadowOf(ask).getMessage().toString());
		// Accepting finishes the activity and writes the values set above into the `user_info`
		// preferences.
		click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(main.isFinishing());
		SharedPreferences info = context().getSharedPreferences("user_info", 0);
		assertEquals(17, info.getInt("lastViewId", 0));
		assertEquals(2, info.getInt("lastViewCatIndex", 0));
	}

	@Test
	public void publishingLoggedOutOpensTheLogin() {
		MainActivity main = new Main().main;
		click(main.findViewById(R.id.btnPub));
		assertEquals("登陆后才能操作哦", toast());
		Intent i = nextStarted();
		assertEquals(PersonalActivity.class.getName(), i.getComponent().getClassName());
		// The login screen is told it was opened from another screen.
		assertTrue(i.getBooleanExtra("isfromother", false));
	}
}
