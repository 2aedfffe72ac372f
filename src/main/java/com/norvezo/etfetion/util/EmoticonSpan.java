/*
 * Draws one emoticon image in place of its matched text and enlarges the line's font metrics so
 * that the image fits.
 */
package com.norvezo.etfetion.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.LineHeightSpan;
import android.text.style.ReplacementSpan;

final class EmoticonSpan extends ReplacementSpan implements LineHeightSpan {
	
	final EmoticonParser owner;
	private Drawable drawable;
	
	public EmoticonSpan(EmoticonParser emoticonParser, Drawable drawable) {
		super();
		this.owner = emoticonParser;
		this.drawable = drawable;
	}
	
	public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		if (this.drawable != null) {
			// The image's bottom sits on the baseline y; an image taller than 20 pixels is moved
			// down by the font's descent.
			if (drawable.getIntrinsicHeight() > 20) {
				y += (int) paint.descent();
			}
			int iconTop = y - drawable.getIntrinsicHeight();
			int right = (int) x + drawable.getIntrinsicWidth();
			drawable.setBounds((int) x, iconTop, right, y);
			drawable.draw(canvas);
		}
	}
	
	/**
	 * Returns the width only; the line height is adjusted in chooseHeight.
	 */
	public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		int i = 0;
		if (this.drawable != null)
			i = this.drawable.getIntrinsicWidth();
		return i;
	}
	
	public final void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
		if ((start <= ((Spanned) text).getSpanStart(this)) && (((Spanned) text).getSpanEnd(this) <= end)) {
			int i = 0;
			if (this.drawable != null)
				i = this.drawable.getIntrinsicHeight();
			// Because ascent is negative, descent minus ascent is the text height. A 24-high image
			// with ascent -16 and descent 4 gives j = 4, so ascent becomes -20 and top rises by 4.
			int j = i - fm.descent + fm.ascent;
			if (j > 0) {
				fm.ascent -= j;
				fm.top -= j;
			}
			int k = i - fm.bottom + fm.top;
			if (k > 0) {
				fm.bottom = k + fm.bottom;
			}
		}
	}
}
