/*
 * Moves one entry of the activity's list to a new index after a drop and refreshes the adapter so
 * the rows show the new order.
 */
package com.norvezo.etfetion;

import com.norvezo.etfetion.model.KeyValue;

final class CordMoveListener implements DropListener {
	final CordSortActivity activity;

	CordMoveListener(CordSortActivity activity) {
		this.activity = activity;
	}

	/**
	 * newPosition is an index in the list after the removal. For example, dropping 0 onto 2 in
	 * [A,B,C,D] removes A to give [B,C,D], then inserts it to give [B,C,A,D].
	 */
	@Override
	public final void onDrop(int oldPosition, int newPosition) {
		KeyValue item = (KeyValue) activity.entries.remove(oldPosition);
		activity.entries.add(newPosition, item);
		activity.adapter.notifyDataSetChanged();
	}
}
