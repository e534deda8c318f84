/*
 * Declares the same four methods as IButton, as a separate interface type.
 */
package com.xq.xhdyy.util;

import android.widget.Button;

import com.xq.xhdyy.model.XiaoHua;

public interface IButtonLxDown {
	 public Button getButton();  
	 
	 public void setButton(Button button); 
	 
	 public void setCategoryListIndex(int index);
	 
	 public void setBtnTxt(XiaoHua x);
}
