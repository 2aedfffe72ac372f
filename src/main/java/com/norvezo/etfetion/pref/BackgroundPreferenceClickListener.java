/*
 * Handles clicks on the two background preferences. It records on the activity whether the
 * portrait or the landscape image is being set, then opens the background chooser.
 */
package com.norvezo.etfetion.pref;

import android.preference.Preference;

/**
 * 定义设置背景首选项单击监听器,设置背景图,分为两种,横屏和竖屏
 * 
 */
final class BackgroundPreferenceClickListener implements Preference.OnPreferenceClickListener {

	/** 当前面板窗口 */
	final PreferencesUIActivity activity;

	/**
	 * 实例化设置背景首选项单击监听器(BackgroundPreferenceClickListener)
	 * 
	 * @param activity 当前面板窗口
	 */
	BackgroundPreferenceClickListener(PreferencesUIActivity activity) {
		this.activity = activity;
	}

	/**
	 * 首选项值单击时触发此事件
	 * @param pre 首选项
	 * @return 总是返回false
	 */
	@Override
	public final boolean onPreferenceClick(Preference pre) {
		if ("pref_bgportrait".equals(pre.getKey())) {
			// portrait must be set before showBackgroundChooser runs, because later steps such as
			// ResetBackgroundListener read it to pick which image to act on.
			activity.portrait = true;
			activity.showBackgroundChooser();
		} else if ("pref_bglandscape".equals(pre.getKey())) {
			activity.portrait = false;
			activity.showBackgroundChooser();
		}

		// A preference whose key matches neither key is ignored, and false leaves every click
		// unconsumed.
		return false;
	}
}
