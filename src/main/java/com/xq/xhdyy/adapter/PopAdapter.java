/*
 * Reuses the category list adapter with the popup's own cell layout and text view id.
 */
package com.xq.xhdyy.adapter;

import android.content.Context;

import com.xq.xhdyy.R;
import com.xq.xhdyy.model.XhCategory;

import java.util.List;

/**
 * 分类弹出框的格子，每格一个分类名
 */
public class PopAdapter extends SpinerCategoryAdapter {

	public PopAdapter(List<XhCategory> cats, Context context) {
		super(context, cats, R.layout.item_pop, R.id.item_pop_title);
	}
}
