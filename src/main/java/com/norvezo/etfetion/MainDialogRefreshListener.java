package com.norvezo.etfetion;

import android.content.DialogInterface;

/**
 * Dialog button that reloads contacts through MainActivity.refreshContacts.
 */
final class MainDialogRefreshListener implements
		DialogInterface.OnClickListener {
	final MainActivity activity;

	MainDialogRefreshListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MainActivity.refreshContacts(activity);
	}
}
