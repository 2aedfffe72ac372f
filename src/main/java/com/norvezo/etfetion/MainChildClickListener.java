/*
 * Handles taps on buddy rows in the main list. In selection mode a tap toggles the row's checkbox;
 * otherwise it opens a chat with that buddy.
 */
package com.norvezo.etfetion;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.norvezo.etfetion.model.Buddy;

final class MainChildClickListener implements
		ExpandableListView.OnChildClickListener {
	final MainActivity activity;

	MainChildClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		// Toggles the checkbox found in the tapped row view itself.
		if (activity.adapter.getSelectionMode()) {
			CheckBox checkMark = (CheckBox) view
					.findViewById(R.id.contact_select);
			checkMark.setChecked(!checkMark.isChecked());
		} else {
			// The group and child positions must be valid for the adapter.
			Buddy buddy = activity.adapter.getChildItem(groupPosition,
					childPosition);
			activity.openChat(buddy, false);
		}
		// Returning false leaves the click unconsumed.
		return false;
	}
}
