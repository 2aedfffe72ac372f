/*
 * One common phrase: its stored id, the number shown before it, and its text.
 */
package com.norvezo.etfetion;

final class PhraseItem {
	long phraseId;
	int index;
	String text;
	final CommonPhraseActivity owner;

	public PhraseItem(CommonPhraseActivity activity,
		long phraseId, int index, String text)
	{
		this.owner = activity;
		this.phraseId = phraseId;
		this.index = index;
		this.text = text;
	}
}
