/*
 * Shows the activity's key/value entries as single text rows, using each entry's value as the row
 * text. The rows follow the list order that CordMoveListener rearranges by drag and drop.
 */
package com.norvezo.etfetion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvezo.etfetion.model.KeyValue;

final class CordAdapter extends BaseAdapter {
	final CordSortActivity activity;

	public CordAdapter(CordSortActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.entries.size();
	}

	@Override
	public final Object getItem(int position) {
		return entryAt(position);
	}

	private KeyValue entryAt(int position) {
		return (KeyValue) activity.entries.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public final long getItemId(int position) {
		return 0;
	}

	/**
	 * No holder is kept, so the TextView is looked up on every call. Color, size and text are all
	 * reapplied, which means a recycled row always matches the activity's current style.
	 */
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.skin_cordsort_entry, null);
		}
		TextView text = (TextView) view.findViewById(R.id.skin_text);
		text.setTextColor(activity.contentColor);
		text.setTextSize(activity.contentSize);
		text.setText(entryAt(position).value);
		return view;
	}
}
