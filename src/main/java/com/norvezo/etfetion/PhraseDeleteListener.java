/*
 * On confirm, deletes the phrase whose id was captured when the dialog was built. The clicked
 * button index is ignored.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;

final class PhraseDeleteListener implements DialogInterface.OnClickListener {
	final CommonPhraseActivity activity;
	private final long phraseId;

	PhraseDeleteListener(CommonPhraseActivity activity, long phraseId) {
		this.activity = activity;
		this.phraseId = phraseId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonPhraseActivity.deletePhrase(this.activity, this.phraseId);
	}
}
