/*
 * Shows a centred short toast with the ding layout and starts the frame animation on its image.
 */
package com.xq.xhdyy.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.xq.xhdyy.R;

public class DingToast {
	public static void show(Context c,String action){
		LayoutInflater inflater =LayoutInflater.from(c); 
		View v= inflater.inflate(R.layout.ding_taost, null);
		ImageView img=(ImageView)v.findViewById(R.id.ding_toast_img);
		Toast toastStart = new Toast(c);  
		toastStart.setGravity(Gravity.CENTER|Gravity.CENTER, 0, 10);   
		toastStart.setDuration(Toast.LENGTH_SHORT);  
		toastStart.setView(v); 
		// The image background in that layout must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		AnimationDrawable mAnimation = (AnimationDrawable)img.getBackground();
		mAnimation.start();
		toastStart.show();  
	}
}
