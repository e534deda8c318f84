/*
 * Shows each category's value in one text view of a row layout. The public constructor picks the
 * spinner row, and the package constructor lets a subclass supply another layout and text id.
 */
package com.xq.xhdyy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xq.xhdyy.R;
import com.xq.xhdyy.model.XhCategory;

import java.util.List;

/**
 * 分类下拉框，每项显示分类名
 */
public class SpinerCategoryAdapter extends BaseAdapter {
	Context context;
	List<XhCategory> cats;
	int layout;
	int txtId;

	public SpinerCategoryAdapter(Context context, List<XhCategory> cats) {
		this(context, cats, R.layout.item_spinner_category, R.id.item_sp_cat_txt);
	}

	/**
	 * txtId must name a TextView inside layout, or getView fails when it looks the view up and
	 * sets its text.
	 */
	SpinerCategoryAdapter(Context context, List<XhCategory> cats, int layout, int txtId) {
		this.context = context;
		this.cats = cats;
		this.layout = layout;
		this.txtId = txtId;
	}

	@Override
	public int getCount() {
		return cats.size();
	}

	@Override
	public Object getItem(int position) {
		return cats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and only its text is rewritten for the new position.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		TextView txt = (TextView) view.findViewById(txtId);
		txt.setText(cats.get(position).getValue());
		return view;
	}
}
