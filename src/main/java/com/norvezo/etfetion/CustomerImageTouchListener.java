/*
 * Tints the image's drawable while pressed, in the same way the button listener tints a
 * background, and returns false so click handling still runs.
 */
package com.norvezo.etfetion;

import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

final class CustomerImageTouchListener implements View.OnTouchListener {
	final CustomerImage image;

	CustomerImageTouchListener(CustomerImage image) {
		this.image = image;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The multiply keeps only blue and the add lifts every channel by 0xcc, so white turns
			// to cc,cc,ff.
			image.getDrawable().setColorFilter(
					new LightingColorFilter(0xff0000ff, 0xffcccccc));
			image.getDrawable().invalidateSelf();
			break;
		// Leaving the view's bounds during a drag drops the tint for the rest of the gesture.
		case MotionEvent.ACTION_MOVE:
			Rect rect = new Rect();
			view.getDrawingRect(rect);
			if (!rect.contains((int) event.getX(), (int) event.getY())) {
				image.getDrawable().clearColorFilter();
				image.getDrawable().invalidateSelf();
			}
			break;
		// Releases, cancels and any other actions restore the untinted drawable.
		default:
			image.getDrawable().clearColorFilter();
			image.getDrawable().invalidateSelf();
			break;
		}
		return false;
	}
}
