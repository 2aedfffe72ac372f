/*
 * Receives IndexBar callbacks: each touch over a label, and each selection change.
 */
package com.norvezo.etfetion.contact;

import android.view.MotionEvent;

public interface IndexBarListener {
	
	public void onIndexSelected(IndexView indexView);
	public void onIndexTouched(IndexView indexView, MotionEvent motionEvent);

}
