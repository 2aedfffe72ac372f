/*
 * Wraps a single insertText call so the activity can run it later as a Runnable.
 */
package com.norvezo.etfetion;

final class AppendTextRunnable implements Runnable {
	final LongTextActivity activity;
	private final String text;

	AppendTextRunnable(LongTextActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {
		activity.insertText(text);
	}
}
