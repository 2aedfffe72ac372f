/*
 * A view click listener that finishes the CustomerPreferenceActivity it was built with, whichever
 * view was clicked.
 */
package com.norvezo.etfetion.pref;

import android.view.View;

/**
 * 定义后退监听器
 * 
 */
final class FinishClickListener implements View.OnClickListener {
   
   /** 当前的设置面板窗口 */
   final CustomerPreferenceActivity activity;

   /**
    * 实例化设置面板(FinishClickListener)
    * 
    * @param activity 设置面板窗口
    */
   FinishClickListener(CustomerPreferenceActivity activity) {
      this.activity = activity;
   }

   /**
    * 监听后退事件
    * @param v 被单击的视图
    */
   @Override
   public final void onClick(View v) {
	   // The clicked view is never inspected, so any view given this listener closes the panel.
	   activity.finish();
   }
}
