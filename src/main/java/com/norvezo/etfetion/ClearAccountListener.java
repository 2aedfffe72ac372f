/*
 * Clears nothing itself: it only calls showClearAccountDialog, and which button was pressed is
 * ignored.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;

/**
 * Dialog button that asks to clear the stored account through MainActivity.showClearAccountDialog.
 */
final class ClearAccountListener implements
		DialogInterface.OnClickListener {
	final MainActivity activity;

	ClearAccountListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showClearAccountDialog();
	}
}
