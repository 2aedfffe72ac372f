/*
 * Confirm button of the check-code dialog. It sends a login with the typed code, the account and
 * password fields, and the given pid and algorithm. It differs from the other validate listener
 * only in letting the code be empty.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.widget.EditText;

import com.norvezo.etfetion.util.StringUtils;

final class LoginValidateSimpleListener implements
		DialogInterface.OnClickListener {
	final LoginActivity activity;
	private final EditText input;
	private final String pid;
	private final String algorithm;

	LoginValidateSimpleListener(LoginActivity activity, EditText input,
			String pid, String algorithm) {
		this.activity = activity;
		this.input = input;
		this.pid = pid;
		this.algorithm = algorithm;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String code = input.getText().toString();
		String mobile = activity.accountInput.getText().toString();
		String password = activity.passwordInput.getText().toString();
		// Only the account and password must be non-blank; a blank code is still sent.
		if (StringUtils.anyBlank(mobile, password)) {
			return;
		}
		// The code string goes through as typed, without trimming.
		activity.sendLoginRequest(mobile, password, pid, algorithm, code);
	}
}
