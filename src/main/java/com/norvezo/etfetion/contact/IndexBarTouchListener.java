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
    	motionEvent.getX();
		int motionY = (int) motionEvent.getY();
		IndexView indexView = IndexBar.findViewAt(owner, motionY);
		// Outside every band, fall back to the selected view so touches still report it.
		if (indexView == null) {
			indexView = IndexBar.findViewByIndex(owner, owner.selectedIndex);
		}
		if (indexView != null) {
			IndexBar.notifyIndexTouched(owner, indexView, motionEvent);
			int n = indexView.getIndex();
			// Selection is notified only when the centre y changes, not on every move.
			if (n != owner.selectedIndex) {
				IndexBar.notifyIndexSelected(owner, indexView);
				owner.selectedIndex = n;
			}
			motionEvent.getAction();
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
