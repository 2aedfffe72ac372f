/*
 * Consumes the Enter key in the long-text editor and does nothing else.
 */
package com.norvezo.etfetion;

import android.view.KeyEvent;
import android.widget.TextView;

final class SendKeyListener implements TextView.OnEditorActionListener {
	final LongTextActivity activity;

	SendKeyListener(LongTextActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId,
			KeyEvent event) {
		boolean result = false;
		// The check needs a non-null key event. IME action buttons that arrive with a null event
		// return false and keep their default handling.
		if (event != null
				&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			result = true;
		}
		return result;
	}
}
