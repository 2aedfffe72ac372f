/*
 * A dialog button handler that resets a TrafficPreference: it stores the empty list text "[]" and
 * then refreshes the summary.
 */
package com.norvezo.etfetion.pref;

import android.content.DialogInterface;

/**
 * 定义复位流量按钮的监听器
 * 
 */
final class TrafficResetListener implements DialogInterface.OnClickListener {
   //复位流量首选项
   final TrafficPreference preference;

   /**
    * 实例化复位流量按钮监听器(TrafficResetListener)
    * 
    * @param preference 复位流量首选项
    */
   TrafficResetListener(TrafficPreference preference) {
	   this.preference = preference;
   }

   /**
    * 复位按钮被单击后触发这个事件,将存储在首选项中的流量信息清空
    * @param dialog 复位流量对话框
    * @param which 执行操作所单击按钮的方式进行编号
    */
   @Override
   public final void onClick(DialogInterface dialog, int which) {
	   // setSummary runs after setText, so getTrafficSummary is called only once the stored text
	   // is the empty list.
	   preference.setText("[]");
	   preference.setSummary(preference.getTrafficSummary());
   }
}
