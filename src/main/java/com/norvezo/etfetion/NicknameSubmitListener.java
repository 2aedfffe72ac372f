package com.norvezo.etfetion;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.norvezo.etfetion.model.User;

final class NicknameSubmitListener implements View.OnClickListener {
	final MainActivity activity;
	private final User account;
	private final EditText nicknameInput;
	private final AlertDialog dialog;

	NicknameSubmitListener(MainActivity activity, User account,
			EditText nicknameInput, AlertDialog dialog) {
		this.activity = activity;
		this.account = account;
		this.nicknameInput = nicknameInput;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// Keeps the current nickname and passes the input in the impresa argument, then closes the
		// dialog.
		activity.sendProfileUpdate(account.getNickname(), nicknameInput
				.getText().toString());
		dialog.dismiss();
	}
}
