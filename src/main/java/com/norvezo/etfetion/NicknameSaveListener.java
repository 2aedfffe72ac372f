/*
 * Click handler for a nickname dialog's save button. It reads the typed nickname and rejects a
 * blank one with a toast. Otherwise it sends a profile update through MainActivity and dismisses
 * the dialog, using the account object only to supply the impresa that is sent back.
 */
package com.norvezo.etfetion;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.norvezo.etfetion.model.User;
import com.norvezo.etfetion.util.StringUtils;

final class NicknameSaveListener implements View.OnClickListener {
	final MainActivity activity;
	private final EditText nicknameInput;
	private final User account;
	private final AlertDialog dialog;

	NicknameSaveListener(MainActivity activity, EditText nicknameInput,
			User account, AlertDialog dialog) {
		this.activity = activity;
		this.nicknameInput = nicknameInput;
		this.account = account;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// The field is read when the button is clicked, so the latest edit is what gets checked
		// and sent.
		String nickname = nicknameInput.getText().toString();
		// An empty nickname keeps the dialog open with a toast.
		if (StringUtils.isBlank(nickname)) {
			activity.showToast("昵称不能能为空");
		} else {
			// The account's current impresa is passed through unchanged, so only the nickname
			// changes.
			activity.sendProfileUpdate(nickname,
					account.getImpresa());
			dialog.dismiss();
		}
	}
}
