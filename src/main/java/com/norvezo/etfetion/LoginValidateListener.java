package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.widget.EditText;

import com.norvezo.etfetion.util.StringUtils;

/**
 * Confirm button of the verification dialog. It sends the login with the typed code and the given
 * pid and algorithm.
 */
final class LoginValidateListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;
	private final EditText input;
	private final String pid;
	private final String algorithm;

	LoginValidateListener(LoginActivity activity, EditText input,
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
		// Nothing is sent if the code, account or password is empty. The code is required here.
		if (StringUtils.anyBlank(code, mobile, password)) {
			return;
		}
		activity.sendLoginRequest(mobile, password, pid, algorithm, code);
	}
}
