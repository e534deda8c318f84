/*
 * Static holder for one shared IButton; getInstances returns null until Instances stores one.
 */
package com.xq.xhdyy.util;

public class IButtonHand {
	   static IButton bt;
	   public static void Instances(IButton button){
		   bt = button;
	   }
	   
	   public static IButton getInstances(){
		   return bt;
	   }
}
