/*
 * Base text watcher that reports a length/350 counter after every change. When the change may
 * contain an emoticon, it also turns emoticon codes into spans. Subclasses receive both through
 * onCounterChanged; the replacement is null when nothing was converted.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;

import com.norvezo.etfetion.util.EmoticonParser;

public abstract class SmsCounterWatcher implements TextWatcher {
	private String lastText = null;
	private EmoticonParser emoticonParser;

	public SmsCounterWatcher(Context context) {
		emoticonParser = EmoticonParser.getInstance(context);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		final String text = String.valueOf(s);
		// Returning on unchanged text stops the loop when a subclass writes converted text back
		// into the same field.
		if (lastText != null && text.equals(lastText)) {
			return;
		}
		final int totalLen = text.length();
		final CharSequence ts = s.subSequence(start, start + count);
		boolean replaceSuccess = false;
		SpannableString target = null;
		// Only insertions longer than one character are searched for an emoticon, such as a pasted
		// code. The first call, while lastText is still null, converts the whole text.
		final int emoticonIndex = ts.length() > 1 ? emoticonParser
				.indexOfEmoticon(ts.toString()) : -1;
		if (emoticonIndex >= 0 || lastText == null) {
			target = new SpannableString(s);
			replaceSuccess = emoticonParser.addEmoticons(target);
		}
		// lastText is updated before the callback, so text the callback writes back is recognised
		// as unchanged.
		lastText = text;
		// The count is the full text length: 12 characters give 12/350.
		onCounterChanged(new StringBuilder().append(totalLen).append("/350")
				.toString(), replaceSuccess ? target : null);
	}

	public abstract void onCounterChanged(String length,
			SpannableString replaceContent);
}
