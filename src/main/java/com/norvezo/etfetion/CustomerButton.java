/*
 * Button whose text is drawn fake-bold when the XML attribute "etbold", read with no namespace, is
 * true. Only buttons without that flag, including those built in code, get a
 * CustomerButtonTouchListener; the two branches exclude each other.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 个性化按钮控件
 */
public class CustomerButton extends Button {

    public CustomerButton(Context context) {
		super(context);
		applyAttributes(null);
	}

	public CustomerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	public CustomerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}
	
	private void applyAttributes(AttributeSet attrs) {
		if(attrs != null) {
			if(attrs.getAttributeBooleanValue(null, "etbold", false)) {
				this.getPaint().setFakeBoldText(true);
				return;
			}
		}
		setOnTouchListener(new CustomerButtonTouchListener(this));
	}
}
