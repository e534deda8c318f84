/*
 * Binds a list of Feedback records to list rows. getView takes the record at the given position,
 * inflates the item layout and fills its name, floor, contents and date views. When the record
 * gives a photo, it is loaded from a file path. The list is held by reference, so changes to it
 * appear once the adapter is notified.
 */
package com.xq.xhdyy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xq.xhdyy.R;
import com.xq.xhdyy.model.Feedback;

import java.util.List;

public class FeedBackAdpater extends BaseAdapter {
	Context context;
	List<Feedback> flist;

	public FeedBackAdpater(Context context, List<Feedback> flist) {
		this.context = context;
		this.flist = flist;
	}

	@Override
	public int getCount() {
		return flist.size();
	}

	@Override
	public Object getItem(int position) {
		return flist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Feedback f = flist.get(position);
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_feedback_others, null);
		ImageView img = (ImageView) view
				.findViewById(R.id.item_feedback_others_photo);
		TextView name = (TextView) view
				.findViewById(R.id.item_feedback_others_name);
		TextView floor = (TextView) view
				.findViewById(R.id.item_feedback_others_floor);
		TextView contents = (TextView) view
				.findViewById(R.id.item_feedback_others_detail);
		TextView date = (TextView) view
				.findViewById(R.id.item_feedback_others_date);

		name.setText(f.getName());
		// The floor shown is the 1-based position, so position 0 shows "1".
		floor.setText("" + (position + 1));
		contents.setText(f.getContents());
		date.setText(f.getPubdate());
		// An empty or "default" photo keeps the layout's own image, and any other value is decoded
		// as a file path.
		if (!"".equals(f.getPhoto())&&!"default".equals(f.getPhoto())){
			Bitmap bm=BitmapFactory.decodeFile(f.getPhoto());
			img.setImageBitmap(bm);
		}
		return view;
	}

}
