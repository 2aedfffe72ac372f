/*
 * Lets the menu key close the emoticon popup while it is showing.
 */
package com.norvezo.etfetion;

import android.view.KeyEvent;
import android.view.View;

final class EmoticonPopupKeyListener implements View.OnKeyListener {
	final EmoticonPopup popup;

	EmoticonPopupKeyListener(EmoticonPopup popup) {
		this.popup = popup;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean result = false;
		// Only a menu key-down while the popup is showing is consumed. The matching key-up and all
		// other keys return false and pass on.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && popup.showing) {
				popup.dismiss();
				result = true;
			}
		}
		return result;
	}
}
