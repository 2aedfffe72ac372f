/*
 * Dialog button handler that forwards to MainActivity.createShortcut and holds no state beyond the
 * activity.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;

final class CreateShortcutListener implements
		DialogInterface.OnClickListener {
	final MainActivity activity;

	CreateShortcutListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button runs the confirm action; which is not checked.
		activity.createShortcut();
	}
}
