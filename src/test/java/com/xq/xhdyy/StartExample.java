package com.xq.xhdyy;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example (README): WelcomeActivity through the Application against the server
 * stand-in, the disclaimer accepted, then MainActivity and its hall, whose texts it prints. Not
 * part of the test run: mvn -q test -Dtest=StartExample
 */
public class StartExample extends AppTestBase {

	@Test
	public void start() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		((CheckBox) disclaimer.findViewById(R.id.act_mzsm_ck)).setChecked(true);
		click(disclaimer.findViewById(R.id.act_mzsm_ty));
		Intent[] started = new Intent[1];
		waitFor("MainActivity", () -> (started[0] = nextStarted()) != null && started[0].getComponent() != null);
		System.out.println("started " + started[0].getComponent().getShortClassName());

		HallActivity hall = new Main().tab(HallActivity.class);
		ViewPager pager = (ViewPager) hall.findViewById(R.id.act_hall_viewpager);
		waitFor("the hall's first page", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		System.out.println("hall> " + ((TextView) hall.findViewById(R.id.act_hall_title)).getText());
		for (View page : hall.viewList) {
			TextView title = (TextView) page.findViewById(R.id.item_hall_title);
			if (title != null) {
				System.out.println("hall> " + title.getText() + " | "
						+ ((TextView) page.findViewById(R.id.item_hall_content)).getText());
			}
		}
	}
}
