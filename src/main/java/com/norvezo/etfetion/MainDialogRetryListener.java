package com.norvezo.etfetion;

import android.content.DialogInterface;

/**
 * Dialog button that asks the activity to retry.
 */
final class MainDialogRetryListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainDialogRetryListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.retry();
	}
}
