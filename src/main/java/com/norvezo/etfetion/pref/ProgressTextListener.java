/*
 * Keeps a TextView in step with a SeekBar and stores the value through CustSeekBarPreference.
 * Every progress change rewrites the text, but the value is saved only once, when a drag ends.
 */
package com.norvezo.etfetion.pref;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 定义显示进度文本组件
 * 
 */
final class ProgressTextListener implements SeekBar.OnSeekBarChangeListener {
	
	/** 当前首选项 */
	final CustSeekBarPreference preference;
	
	/** 显示进度文本组件 */
	private final TextView valueView;

	/**
	 * 实例化显示进度文本组件(ProgressTextListener)
	 * 
	 * @param preference 当前首选项
	 * @param valueView 显示进度文本组件
	 */
	ProgressTextListener(CustSeekBarPreference preference, TextView valueView) {
		this.preference = preference;
		this.valueView = valueView;
	}

	/**
	 * 开始拖动时触发此事件,不做处理
	 * @param seek 拖动控件
	 */
	@Override
    public final void onStartTrackingTouch(SeekBar seek) {
    }

	/**
	 * 停止拖动时触发此事件,保存拖动后的值
	 * @param seek 拖动控件
	 */
	@Override
    public final void onStopTrackingTouch(SeekBar seek) {
		 // Because saving happens only here, positions passed through during a drag are shown but
		 // never stored.
		 preference.saveProgress(seek.getProgress());
    }
	
	/**
	 * 拖动进度时触发此事件,显示进度条值
	 * @param seek 拖动控件
	 * @param progress 拖动控件进度值
	 * @param fromUser 进度变化是否由用户操作引起
	 */
	@Override
	public final void onProgressChanged(SeekBar seek, int progress,
			boolean fromUser) {
		// The parameter is overwritten with the bar's current progress, which is the same number.
		// fromUser is not checked, so changes made by code also update the text.
		progress = seek.getProgress();
		valueView.setText(String.valueOf(progress));
	}
}
