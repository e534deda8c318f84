/*
 * Pager adapter that serves pages straight from a shared list of views, adding each view to the
 * container when it is shown and removing it when it is dropped.
 */
package com.xq.xhdyy.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 大厅的分页，每页一个View；数据变了就全部重建
 */
public class HallViewPagerAdapter extends PagerAdapter {
	ArrayList<View> views;

	public HallViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the view itself, so identity comparison matches them.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// position indexes the list directly, so the list may only change together with a
		// notifyDataSetChanged call.
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** notifyDataSetChanged 之后旧页全部作废，重新取 views 里的页 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
