package com.xq.xhdyy.util;

import android.content.Context;

import com.xq.xhdyy.model.User;
import com.xq.xhdyy.model.XhCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app holds while it runs: the user (never null, id 0 when logged out), the categories,
 * the last viewed joke, the first-run flag, the screen height and the application context.
 */
public class ThisPhone {
	public static User u = new User();
	static List<XhCategory> category = new ArrayList<XhCategory>();
	static int lastViewCatIndex;
	static int lastViewId;
	static boolean first;
	static int height;
	static Context context;

	public static User getU() {
		return u;
	}

	public static void setU(User user) {
		u = user;
	}

	public static List<XhCategory> getCategory() {
		return category;
	}

	public static void setCategory(List<XhCategory> list) {
		category = list;
	}

	public static int getLastViewCatIndex() {
		return lastViewCatIndex;
	}

	public static void setLastViewCatIndex(int index) {
		lastViewCatIndex = index;
	}

	public static int getLastViewId() {
		return lastViewId;
	}

	public static void setLastViewId(int id) {
		lastViewId = id;
	}

	public static boolean isFirst() {
		return first;
	}

	public static void setFirst(boolean isFirst) {
		first = isFirst;
	}

	public static int getHeight() {
		return height;
	}

	public static void setHeight(int h) {
		height = h;
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context c) {
		context = c;
	}
}
