/*
 * Shows a vertical strip of index labels and reports touches on it. setIndexItems fills the strip
 * with one equally weighted IndexView per label, and onLayout then stores each view's centre y.
 * IndexBarTouchListener turns a touch y into a view through findViewAt and tells the registered
 * IndexBarListeners. setIndexItems has to run before the first layout, because onLayout and the
 * lookups read indexViews. The context is cast to Activity to inflate layouts.
 */
package com.norvezo.etfetion.contact;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvezo.etfetion.R;

import java.util.ArrayList;
import java.util.List;

public class IndexBar extends LinearLayout {

	/**
	 * Applied to contentLayout in the constructor, so the labels stack top to bottom.
	 */
	public final int orientation = LinearLayout.VERTICAL;
	private Context context = null;
	private LinearLayout contentLayout = null;
	private RelativeLayout touchLayout = null;
	IndexView[] indexViews = null;
	/**
	 * Holds the centre y of the selected view, as stored by setCenterY. It is not a position in
	 * indexViews.
	 */
	int selectedCenterY = 0;
	/**
	 * Created on the first addListener call; while it is null, the notify helpers do nothing.
	 */
	ArrayList listeners = null;

	public IndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setContentView(R.layout.indexbar_content);
		contentLayout = (LinearLayout) findViewById(R.id.index_container);
		contentLayout.setOrientation(orientation);
		touchLayout = (RelativeLayout) findViewById(R.id.index_touch_layout);
		touchLayout.setOnTouchListener(touchListener);
	}
	
	/**
	 * Duplicates are kept, so a listener added twice is called twice for each event; the result is
	 * that of ArrayList.add.
	 */
	public final boolean addListener(IndexBarListener listener) {
		if (listeners == null) {
			listeners = new ArrayList();
		}
		return listeners.add(listener);
	}

	static void notifyIndexTouched(IndexBar bar, IndexView indexView, MotionEvent motionEvent) {
		if (bar.listeners != null) {
			int count = bar.listeners.size();
			for (int i = 0; i < count; i++) {
				((IndexBarListener) bar.listeners.get(i)).onIndexTouched(indexView, motionEvent);
			}
		}
	}

	static void notifyIndexSelected(IndexBar bar, IndexView indexView) {
		if (bar.listeners != null) {
			int count = bar.listeners.size();
			for (int i = 0; i < count; i++) {
				((IndexBarListener) bar.listeners.get(i)).onIndexSelected(indexView);
			}
		}
	}

	public void setContentView(int layoutResID) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		RelativeLayout layout = (RelativeLayout) inflater.inflate(layoutResID, null);
		addView(layout, layoutParams);
	}

	/**
	 * Looks for an exact match on a stored centre and is used to recover the last selected view;
	 * it gives null when no centre matches.
	 */
	static IndexView findViewByCenterY(IndexBar bar, int centerY) {
		int count = bar.indexViews.length;
		for (int i = 0; i < count; i++) {
			IndexView indexView = bar.indexViews[i];
			if (indexView.getCenterY() == centerY) {
				return indexView;
			}
		}
		return null;
	}

	// Returns the item whose vertical band contains the given y position.
	static IndexView findViewAt(IndexBar bar, float y) {
		// Each band runs from the centre minus half the height up to, but not including, the
		// centre plus half the height, with half the height rounded down. Heights of 20 give the
		// bands [0,20), [20,40) and [40,60). A y outside every band gives null.
		int count = bar.indexViews.length;
		for (int i = 0; i < count; i++) {
			IndexView indexView = bar.indexViews[i];
			if (indexView.getCenterY() - indexView.getHeight() / 2 <= y
					&& y < indexView.getCenterY() + indexView.getHeight() / 2) {
				return indexView;
			}
		}
		return null;
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor attaches it to touchLayout.
	 */
	private OnTouchListener touchListener = new IndexBarTouchListener(this);

	public final void setIndexItems(List indexItems) {
		int i = indexItems.size();
		indexViews = new IndexView[i];
		for (int j = 0; j < i; j++) {
			IndexView indexView = new IndexView(context, (String) indexItems.get(j));
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			linearParams.weight = 1.0F;
			contentLayout.addView(indexView, linearParams);
			indexViews[j] = indexView;
		}

	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Each view's centerY becomes the y of its centre: heights 20, 20, 20 give 10, 30, 50.
		int i = 0;
		int j = indexViews.length;
		for (int k = 0; k < j; k++) {
			IndexView indexView = indexViews[k];
			i += indexViews[k].getHeight();
			indexView.setCenterY(i - indexViews[k].getHeight() / 2);
		}

	}
}
