/*
 * Click handler in the main activity's dialog. With no file it opens the portrait chooser; with a
 * file it asks the service to act on that path.
 */
package com.norvezo.etfetion;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

final class ShareClickListener implements View.OnClickListener {
	final MainActivity activity;
	private final String filePath;
	private final AlertDialog dialog;

	ShareClickListener(MainActivity activity, String filePath,
			AlertDialog dialog) {
		this.activity = activity;
		this.filePath = filePath;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// With no file this opens the portrait chooser for the own portrait and dismisses the dialog.
		if (filePath == null) {
			activity.showPortraitDialog(0L);
			dialog.dismiss();
		} else {
			// Sends action 18 with the path in extra "f" and names service2main as the callback
			// action.
			Intent intent = new Intent();
			intent.setAction("com.norvezo.etfetion.any2service");
			intent.putExtra("cb", "com.norvezo.etfetion.service2main");
			intent.putExtra("a", 18);
			intent.putExtra("f", filePath);
			// In this branch the dialog is left open.
			activity.sendBroadcast(intent);
		}
	}
}
