package com.norvezo.etfetion;

/**
 * Does the same as AppendTextRunnable: inserts the text when run.
 */
final class AppendTextRunnable2 implements Runnable {
	final LongTextActivity activity;
	private final String text;

	AppendTextRunnable2(LongTextActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {
		activity.insertText(text);
	}
}
