/*
 * Tints the button's background while a finger is down and clears the tint when the finger leaves
 * the view or the gesture ends. It always returns false, so the button's normal click handling
 * still receives every event.
 */
package com.norvezo.etfetion;

import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

final class CustomerButtonTouchListener implements View.OnTouchListener {
	final CustomerButton button;

	CustomerButtonTouchListener(CustomerButton button) {
		this.button = button;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The filter multiplies red and green by zero, keeps blue, then adds 0xcc to each
			// channel, clamped. A white pixel becomes cc,cc,ff and a black one becomes cc,cc,cc.
			button.getBackground().setColorFilter(
					new LightingColorFilter(0xff0000ff, 0xffcccccc));
			button.getBackground().invalidateSelf();
			break;
		// Once the finger moves outside the view's drawing rect the tint is removed, and moving
		// back inside does not restore it.
		case MotionEvent.ACTION_MOVE:
			Rect rect = new Rect();
			view.getDrawingRect(rect);
			if (!rect.contains((int) event.getX(), (int) event.getY())) {
				button.getBackground().clearColorFilter();
				button.getBackground().invalidateSelf();
			}
			break;
		// UP, CANCEL and any other action clear the tint.
		default:
			button.getBackground().clearColorFilter();
			button.getBackground().invalidateSelf();
			break;
		}
		return false;
	}
}
