/*
 * Shows one shared, non-cancelable loading dialog with an animated image and a text line.
 * createDialog builds it into a static field that start and stop act on, so createDialog must run
 * before either start. stop dismisses it, stops the animation and clears the field, so the next
 * start needs a new createDialog.
 */
package com.xq.xhdyy.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.xq.xhdyy.R;

public class LoadingDialog extends Dialog {

	private static LoadingDialog mProgressDialog = null;
	private static AnimationDrawable mAnimation = null;

	public LoadingDialog(Context context) {
		super(context);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 
	 * @Name createDialog
	 * @Description 加载等待提示框
	 */
	public static LoadingDialog createDialog(Context context) {
		// Each call replaces the shared reference, so stop only dismisses the most recently
		// created dialog.
		mProgressDialog = new LoadingDialog(context,
				R.style.CustomProgressDialog);
		mProgressDialog.setContentView(R.layout.progress);
		// Vertical margin given as a fraction of the display height.
		mProgressDialog.getWindow().getAttributes().verticalMargin = 0.25F;
		mProgressDialog.setCancelable(false);
		return mProgressDialog;
	}
	
	public static void start() {
		ImageView imageView = (ImageView) mProgressDialog
				.findViewById(R.id.iv_loading);
		TextView tv = (TextView) mProgressDialog.findViewById(R.id.tv_loading);
		String title = "加载中...";
		tv.setText(title);
		// The background of iv_loading must be an AnimationDrawable or this cast fails.
		mAnimation = (AnimationDrawable) imageView
				.getBackground();
		mAnimation.start();
		mProgressDialog.show();
	}

	public static void start(String title) {
		ImageView imageView = (ImageView) mProgressDialog
				.findViewById(R.id.iv_loading);
		TextView tv = (TextView) mProgressDialog.findViewById(R.id.tv_loading);
		tv.setText(title);
		mAnimation = (AnimationDrawable) imageView
				.getBackground();
		mAnimation.start();
		mProgressDialog.show();
	}

	public static void stop() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			if (mAnimation != null) {
				mAnimation.stop();
			}
			mProgressDialog = null;
		}
	}

}
