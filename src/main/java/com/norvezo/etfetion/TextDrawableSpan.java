/*
 * Renders text as an inline image within other text. The text is inflated into a TextView wrapped
 * in a padded FrameLayout, and each getDrawable call measures, lays out and snapshots that
 * container into a bitmap. getSize reshapes the line's font metrics so the image sits two thirds
 * above the baseline and one third below.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TextDrawableSpan extends DynamicDrawableSpan
{
	/**
	 * An UNSPECIFIED spec with size 0 lets the container take its natural size.
	 */
	private final int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	private final Resources resources;
	private final FrameLayout container;
	
	public TextDrawableSpan(Context context, String text)
	{
		this.resources = context.getResources();
		
		TextView textView = (TextView)LayoutInflater.from(context)
			.inflate(R.layout.sms_span_text, null);
		
		textView.setText(text);
		this.container = new FrameLayout(context);
		this.container.addView(textView);
		this.container.setPadding(2, 0, 2, 0);
		// The drawing cache supplies the bitmap that getDrawable wraps.
		this.container.setDrawingCacheEnabled(true);
	}
	
	public Drawable getDrawable()
	{
		// Measure and layout must run before the snapshot, since a container that has not been
		// laid out has no size to draw.
		this.container.measure(this.measureSpec, this.measureSpec);
		this.container.layout(0, 0, this.container.getMeasuredWidth(),
			this.container.getMeasuredHeight());
		
		BitmapDrawable drawable = new BitmapDrawable(this.resources,
			this.container.getDrawingCache());
		// Bounds match the bitmap's intrinsic size, and super.getSize reads these bounds to get
		// the span width.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
			drawable.getIntrinsicHeight());
		
		return drawable;
	}
	
	public int getSize(Paint paint, CharSequence text, int start, int end,
		Paint.FontMetricsInt metrics)
	{
		if (metrics != null)
		{
			// For example, ascent -24 and bottom 6 give a height of 30 and a part of 10, so ascent
			// and top become -20 while descent and bottom become 10.
			int height = metrics.bottom - metrics.ascent;
			float part = (float)height / 3.0F;
			
			metrics.ascent = -(int)(part * 2.0F);
			metrics.descent = (int)(part * 1.0F);
			metrics.top = metrics.ascent;
			metrics.bottom = metrics.descent;
		}
		
		return super.getSize(paint, text, start, end, metrics);
	}
}
