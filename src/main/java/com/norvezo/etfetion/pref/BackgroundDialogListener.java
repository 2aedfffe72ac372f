/*
 * Routes an item chosen in the background dialog to the PreferencesUIActivity. Index 0 opens the
 * gallery picker, 1 the camera capture, and 2 the restore dialog.
 */
package com.norvezo.etfetion.pref;

import android.content.DialogInterface;

/**
 * 定义背景设置对话框中各选项的触发事件
 * 
 */
final class BackgroundDialogListener implements DialogInterface.OnClickListener {
	
	/** 当前面板窗口 */
	final PreferencesUIActivity activity;

	/**
	 * 实例化背景设置对话框选项监听器(BackgroundDialogListener)
	 * 
	 * @param activity 当前面板窗口
	 */
	BackgroundDialogListener(PreferencesUIActivity activity) {
		this.activity = activity;
	}

	/**
	 * 执行操作
	 * @param dialog 对话框
	 * @param which 操作类别
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any other value, such as a dialog button code, matches no case and does nothing.
		switch (which) {
		case 0:
			activity.pickFromGallery();
			break;
		case 1:
			activity.captureFromCamera();
			break;
		case 2:
			activity.showRestoreDialog();
			break;
		}
	}
}
