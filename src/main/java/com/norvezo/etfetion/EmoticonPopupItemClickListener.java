/*
 * Forwards a clicked grid cell's emoticon to the popup's listener and, when dismissOnSelect is
 * set, closes the window.
 */
package com.norvezo.etfetion;

import android.view.View;
import android.widget.AdapterView;

final class EmoticonPopupItemClickListener implements
		AdapterView.OnItemClickListener {
	final EmoticonPopup popup;

	EmoticonPopupItemClickListener(EmoticonPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onItemClick(AdapterView adapter, View view, int position,
			long id) {
		// The popup attaches this listener only when its listener is non-null, so this call has a
		// target.
		popup.listener.onEmoticonSelected((Emoticon) popup.items.get(position));
		// Only the window is dismissed, not the reference to it, so the next show reuses the same
		// window and grid.
		if (popup.dismissOnSelect && popup.popupWindow != null) {
			popup.popupWindow.dismiss();
			popup.showing = false;
		}
	}
}
