/*
 * Handles a click on a preference by passing the owning PreferencesActivity to two calls on
 * com.renyet.g: first the single-argument call, then the same call with false. It returns false,
 * so the click is not reported as consumed.
 */
package com.norvezo.etfetion.pref;

import android.preference.Preference;

/**
 * 定义首选项单击触发事件
 * 
 */
final class ActionPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	/** 当前面板窗口 */
	final PreferencesActivity activity;

	/**
	 * 实例化首选项单击监听器(ActionPreferenceClickListener)
	 * 
	 * @param activity 当前面板窗口
	 */
	ActionPreferenceClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	/**
	 * 单击时触发此事件
	 * @param pre 首选项
	 * @return 总是返回false
	 */
	@Override
	public final boolean onPreferenceClick(Preference pre) {
		com.renyet.g.a(activity);
		com.renyet.g.a(activity, false);
		return false;
	}
}
