/*
 * Stand-in for the Waps banner ad (cn.waps.AdView), which no registry serves: shows no ad, logs.
 */
package cn.waps;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

public class AdView {

	public AdView(Context context, LinearLayout container) {
	}

	public void DisplayAd() {
		Log.i("AdView", "DisplayAd");
	}
}
