/*
 * On confirm of the add-phrase dialog, passes the entered text to addPhrase. Blank input adds
 * nothing, and the text is stored untrimmed.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.widget.EditText;

import com.norvezo.etfetion.util.StringUtils;

final class PhraseAddListener implements android.content.DialogInterface.OnClickListener {
	final CommonPhraseActivity activity;
	private final EditText input;

	PhraseAddListener(CommonPhraseActivity activity, EditText editText) {
		this.activity = activity;
		this.input = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String text = this.input.getText().toString();
		if (!StringUtils.isBlank(text)) {
			CommonPhraseActivity.addPhrase(this.activity, text);
		}
	}
}
