/*
 * A dialog button handler that asks its TrafficPreference to clear the traffic record.
 */
package com.norvezo.etfetion.pref;

import android.content.DialogInterface;

/**
 * 定义清空按钮的监听器
 * 
 */
final class TrafficClearListener implements DialogInterface.OnClickListener {
	
	//复位流量首选项
	final TrafficPreference preference;

	/**
	 * 实例化清空按钮监听器(TrafficClearListener)
	 * 
	 * @param preference 复位流量首选项 
	 */
	TrafficClearListener(TrafficPreference preference) {
		this.preference = preference;
	}

	/**
	 * 单击清空按钮触发的事件
	 * @param dialog 清空流量对话框
	 * @param which 清空对话所点击按钮的方式进行编号
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is not checked, so any button this listener is attached to clears the traffic.
		preference.clearTraffic();
	}
}
