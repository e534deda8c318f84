/*
 * Shows one picture full screen. It decodes the image file whose path arrives in the "file" extra
 * into a single ImageView, and reports errors, resume and pause to the Umeng analytics agent.
 */
package com.xq.xhdyy;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

/**
 * 查看大图：显示大厅传来的图片文件
 */
public class GrallyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		MobclickAgent.onError(this);
		ImageView img = (ImageView) findViewById(R.id.act_gallery);
		// When the extra is missing or the file cannot be decoded, createFromPath yields null and
		// the view stays empty.
		img.setImageDrawable(BitmapDrawable.createFromPath(getIntent().getStringExtra("file")));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
