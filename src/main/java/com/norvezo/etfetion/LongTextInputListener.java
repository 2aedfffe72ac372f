/*
 * Reacts to an SMS counter update in the long-text screen by showing the counter text in the
 * header. It replaces the input with a new spannable when one is supplied. In pre-login mode it
 * also notifies the service once the input holds text.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;

final class LongTextInputListener extends SmsCounterWatcher {
	final LongTextActivity activity;

	LongTextInputListener(LongTextActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onCounterChanged(String html, SpannableString spannable) {
		// Receives the header text as a string.
		activity.headerView.setText(html);
		// A null spannable leaves the typed text unchanged.
		if (spannable != null) {
			activity.textInput.setText(spannable);
			// Replacing the text resets the cursor, so it is moved to the end of the new text.
			activity.textInput.setSelection(activity.textInput.getText()
					.toString().length());
		}
		// In pre-login mode, any text sends action 4 to the service and then clears preLogin.
		if (activity.preLogin && activity.textInput.getText().length() > 0) {
			Intent intent = new Intent();
			intent.setAction("com.norvezo.etfetion.any2service");
			intent.putExtra("cb", "com.norvezo.etfetion.service2chat");
			intent.putExtra("a", 4);
			intent.putExtra("s", true);
			activity.sendBroadcast(intent);
			LongTextActivity.clearPreLogin(activity);
		}
	}
}
