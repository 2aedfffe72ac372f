/*
 * On confirm of the edit dialog, replaces the text of the captured phrase id with the entered
 * text. Blank input leaves the phrase unchanged, and non-blank text is saved untrimmed.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.widget.EditText;

import com.norvezo.etfetion.util.StringUtils;

final class PhraseUpdateListener implements android.content.DialogInterface.OnClickListener {
	final CommonPhraseActivity activity;
	private final long phraseId;
	private final EditText input;

	PhraseUpdateListener(CommonPhraseActivity activity, EditText editText,
		long phraseId)
	{
		this.activity = activity;
		this.input = editText;
		this.phraseId = phraseId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String text = this.input.getText().toString();
		if (!StringUtils.isBlank(text)) {
			CommonPhraseActivity.updatePhrase(this.activity, this.phraseId, text);
		}
	}
}
