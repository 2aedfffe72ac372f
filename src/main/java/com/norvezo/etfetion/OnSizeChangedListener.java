package com.norvezo.etfetion;

/**
 * Receives the new width w and height h after a size change.
 */
public interface OnSizeChangedListener {
	void onSizeChanged(int w, int h);
}
