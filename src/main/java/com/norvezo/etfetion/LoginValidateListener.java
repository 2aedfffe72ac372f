package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.widget.EditText;

import com.norvezo.etfetion.util.StringUtils;

/**
 * Confirm button of the verification dialog. It sends the login with the typed code and the given
 * cookie and url.
 */
final class LoginValidateListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;
	private final EditText input;
	private final String cookie;
	private final String url;

	LoginValidateListener(LoginActivity activity, EditText input,
			String cookie, String url) {
		this.activity = activity;
		this.input = input;
		this.cookie = cookie;
		this.url = url;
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
		activity.sendLoginRequest(mobile, password, cookie, url, code);
	}
}
