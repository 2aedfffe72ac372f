/*
 * Caches a phrase row's text view so recycled rows skip the lookup.
 */
package com.norvezo.etfetion;

import android.widget.TextView;

final class PhraseViewHolder {
	TextView textView;
	final PhraseAdapter owner;

	PhraseViewHolder(PhraseAdapter adapter) {
		this.owner = adapter;
	}
}
