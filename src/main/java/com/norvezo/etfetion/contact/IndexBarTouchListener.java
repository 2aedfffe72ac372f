/*
 * Turns each touch on the index strip into IndexBar listener calls. Every event is reported, and a
 * selection is reported only when the touched view changes.
 */
package com.norvezo.etfetion.contact;

import android.view.MotionEvent;
import android.view.View;

final class IndexBarTouchListener implements View.OnTouchListener {

	final IndexBar owner;

	IndexBarTouchListener(IndexBar indexBar) {
		owner = indexBar;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent)
	{
		int motionY = (int) motionEvent.getY();
		IndexView indexView = IndexBar.findViewAt(owner, motionY);
		if (indexView == null) {
			// When the touch is off every band, it stays on the last selected view.
			indexView = IndexBar.findViewByCenterY(owner, owner.selectedCenterY);
		}
		if (indexView != null) {
			IndexBar.notifyIndexTouched(owner, indexView, motionEvent);
			int n = indexView.getCenterY();
			if (n != owner.selectedCenterY) {
				IndexBar.notifyIndexSelected(owner, indexView);
				owner.selectedCenterY = n;
			}
		}
		return true;
	}
}
