/*
 * Shows a short toast built from a custom layout, with the given text, near the bottom of the
 * screen.
 */
package com.xq.xhdyy.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xq.xhdyy.R;

public class MyToast {
	public static void Toast(Context c,String str){
		//加载Toast的布局
		View v = LayoutInflater.from(c).inflate(R.layout.taost, null);
    	TextView title = (TextView) v.findViewById(R.id.taost_txt);
        title.setText(str);
        
        Toast toastStart = new Toast(c); 
        // Raised 100 pixels above the bottom edge.
        toastStart.setGravity(Gravity.BOTTOM, 0, 100); 
        toastStart.setDuration(Toast.LENGTH_SHORT); 
        toastStart.setView(v);
        toastStart.show();
	}
}
