/*
 * Click handler that closes the main activity's progress dialog and then the given alert dialog.
 */
package com.norvezo.etfetion;

import android.app.AlertDialog;
import android.view.View;

final class DismissAfterClickListener implements View.OnClickListener {
	final MainActivity activity;
	private final AlertDialog dialog;

	DismissAfterClickListener(MainActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	/**
	 * Both dismissals happen on every click, in this order.
	 */
	@Override
	public final void onClick(View view) {
		activity.dismissProgressDialog();
		dialog.dismiss();
	}
}
