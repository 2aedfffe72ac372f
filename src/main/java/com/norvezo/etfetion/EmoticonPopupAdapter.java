/*
 * Supplies the popup's emoticon list to its grid, one icon and name per cell. Cells are colored by
 * each item's selected flag.
 */
package com.norvezo.etfetion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class EmoticonPopupAdapter extends BaseAdapter {
	final EmoticonPopup popup;

	EmoticonPopupAdapter(EmoticonPopup popup) {
		super();
		this.popup = popup;
	}

	/**
	 * Reads the popup's list live, so the count follows whatever list the popup currently holds.
	 */
	@Override
	public final int getCount() {
		return popup.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return itemAt(position);
	}

	private Emoticon itemAt(int position) {
		return (Emoticon) popup.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Emoticon item = itemAt(position);
		if (view == null) {
			view = popup.inflater.inflate(R.layout.common_emoticon_item, null);
		}
		// bind on every call so recycled views show the current item
		ImageView icon = (ImageView) view.findViewById(R.id.emoticon_icon);
		TextView text = (TextView) view.findViewById(R.id.emoticon_text);
		// Selected items take the selected color resource and all others take the normal one, on
		// every bind.
		text.setTextColor(popup.context.getResources()
				.getColor(
						item.selected ? R.color.common_emoticon_selected
								: R.color.common_emoticon_normal));
		icon.setImageResource(item.iconRes);
		text.setText(item.name);
		return view;
	}
}
