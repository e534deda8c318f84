package com.xq.xhdyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class WelcomeActivityTest extends AppTestBase {

	@Test
	public void firstRunShowsTheDisclaimer() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MzsmActivity);
		assertTrue(d.isShowing());
		assertTrue(((TextView) d.findViewById(R.id.act_mzsm_sm)).getText().toString().contains("免责声明"));
		assertEquals("同意", ((Button) d.findViewById(R.id.act_mzsm_ty)).getText().toString());
		assertEquals("拒绝", ((Button) d.findViewById(R.id.act_mzsm_jj)).getText().toString());
	}
}
