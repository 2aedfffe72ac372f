/*
 * Save button of the impresa dialog. It sends a profile update through MainActivity, keeping the
 * current nickname, and then dismisses the dialog it was given.
 */
package com.norvezo.etfetion;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.norvezo.etfetion.model.User;

final class ImpresaSaveListener implements View.OnClickListener {
	final MainActivity activity;
	private final User account;
	private final EditText impresaInput;
	private final AlertDialog dialog;

	ImpresaSaveListener(MainActivity activity, User account,
			EditText impresaInput, AlertDialog dialog) {
		this.activity = activity;
		this.account = account;
		this.impresaInput = impresaInput;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// Keeps the current nickname and passes the input in the impresa argument, then closes the
		// dialog.
		activity.sendProfileUpdate(account.getNickname(), impresaInput
				.getText().toString());
		// The dialog closes right after the call, without waiting for any result of
		// sendProfileUpdate.
		dialog.dismiss();
	}
}
