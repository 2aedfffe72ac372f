/*
 * Runs on a thread with a Looper (the Toast requires one), inserts the text into the activity and
 * then shows a long toast naming the added emoticon.
 */
package com.norvezo.etfetion;

import android.widget.Toast;

final class AddEmoticonToastRunnable implements Runnable {
	final LongTextActivity activity;
	private final String text;
	private final String emoticonName;

	AddEmoticonToastRunnable(LongTextActivity activity, String text,
			String emoticonName) {
		this.activity = activity;
		this.text = text;
		this.emoticonName = emoticonName;
	}

	@Override
	public final void run() {
		// The text goes in before the toast, so the message appears once the input already holds
		// the emoticon.
		activity.insertText(text);
		Toast.makeText(activity, "添加表情“" + emoticonName + "“", Toast.LENGTH_LONG)
				.show();
	}
}
