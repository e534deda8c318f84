/*
 * Dialog showing a grid of categories from ThisPhone.getCategory. Tapping an item passes its
 * position to the IButton held by IButtonHand and cancels the dialog given to setDialog. Both
 * IButtonHand.Instances and setDialog must have been called before a tap, or the click handler
 * fails on null.
 */
package com.xq.xhdyy.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.xq.xhdyy.R;
import com.xq.xhdyy.adapter.PopAdapter;

public class PopupDialog extends Dialog {
	GridView gv;
	private Window window = null;
	Dialog d;

	public PopupDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setDialog(Dialog d){
		this.d = d;
	}
	
	public void showDialog() {
		// Animation and background are applied before show so that the first appearance already
		// uses them.
		windowDeploy();
		// 设置触摸对话框以外的地方取消对话框
		setCanceledOnTouchOutside(true);
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.popupwindow);
		super.onCreate(savedInstanceState);
		gv = (GridView) findViewById(R.id.popGrid);
		PopAdapter adapter = new PopAdapter(ThisPhone.getCategory(), getContext());
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				IButtonHand.getInstances().setCategoryListIndex(position);
				// Cancels d, which may be a different dialog from this one.
				d.cancel();
			}
		});
	}

	public void windowDeploy() {
		window = getWindow(); // 得到对话框窗口
		window.setWindowAnimations(R.style.popAnim); // 设置窗口弹出动画
		window.setBackgroundDrawableResource(R.color.vifrification); // 设置对话框背景
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setAttributes(wl);
	}
}
