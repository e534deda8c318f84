/*
 * Callback contract: PopupDialog reaches an implementation through IButtonHand and calls
 * setCategoryListIndex with the clicked grid position.
 */
package com.xq.xhdyy.util;

import android.widget.Button;

import com.xq.xhdyy.model.XiaoHua;

/*
 *按钮变化监听
 * */
public interface IButton {
	 public Button getButton();  
	 
	 public void setButton(Button button); 
	 
	 public void setCategoryListIndex(int index);
	 
	 public void setBtnTxt(XiaoHua x);

}
