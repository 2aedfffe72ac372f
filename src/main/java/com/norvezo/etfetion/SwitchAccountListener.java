/*
 * Dialog handler whose click, for any button, first calls openLogin and then finish on the held
 * MainActivity, always in that order.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;

/**
 * Dialog button that switches account: it opens the login page and closes this screen.
 */
final class SwitchAccountListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	SwitchAccountListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.openLogin();
		activity.finish();
	}
}
