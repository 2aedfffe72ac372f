/*
 * ImageView that installs a CustomerImageTouchListener in each of its three constructors, so every
 * instance, from XML or from code, gets it.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 个性化ImageView控件
 */
public class CustomerImage extends ImageView {

	public CustomerImage(Context context) {
		super(context);
		setupTouch();
	}

	public CustomerImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupTouch();
	}

	public CustomerImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupTouch();
	}
	
	private void setupTouch() {
		setOnTouchListener(new CustomerImageTouchListener(this));
	}

}
