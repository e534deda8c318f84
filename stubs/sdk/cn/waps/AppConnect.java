/*
 * Stand-in for the Waps ad-wall and points SDK (cn.waps.AppConnect), which no registry serves; ad
 * and offer calls only log. Points start at 0 and only a test's own setPoints raises them;
 * spending more than the balance fails.
 */
package cn.waps;

import android.content.Context;
import android.util.Log;

public class AppConnect {
	static final String TAG = "AppConnect";
	static final String CURRENCY = "积分";
	static AppConnect instance;
	int points;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	/** For tests only. */
	public void setPoints(int points) {
		this.points = points;
	}

	public void initPopAd(Context context) {
		Log.i(TAG, "initPopAd");
	}

	public void showPopAd(Context context) {
		Log.i(TAG, "showPopAd");
	}

	public void showOffers(Context context) {
		Log.i(TAG, "showOffers");
	}

	@Override
	public void finalize() {
		Log.i(TAG, "finalize");
	}

	public synchronized void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public synchronized void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > points) {
			notifier.getUpdatePointsFailed(CURRENCY + "不足");
			return;
		}
		points -= amount;
		notifier.getUpdatePoints(CURRENCY, points);
	}
}
