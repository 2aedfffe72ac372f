/*
 * Runs contact-list UI updates keyed by message code: 1 re-filters after the search text changes,
 * 0 redraws the list and counts, and 2 hides the bubble.
 */
package com.norvezo.etfetion;

import android.os.Handler;
import android.os.Message;

final class ContactListHandler extends Handler {
	final ContactListActivity activity;

	ContactListHandler(ContactListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			String query = this.activity.searchEdit.getText().toString();
			// An empty query, or contacts not yet loaded, reverts to the full list and drops old
			// filter results. The mode is set before notifyDataSetChanged so that the adapter
			// reads the right list.
			if (!query.equals("") && this.activity.contacts != null) {
				this.activity.filterContacts(query);
				this.activity.adapter.setMode(1);
			} else {
				this.activity.adapter.setMode(0);
				this.activity.filteredContacts.clear();
			}
			this.activity.adapter.notifyDataSetChanged();
			// The selected count is reset before updateCounts recomputes the displayed totals.
			ContactListActivity.resetSelectedCount(this.activity);
			this.activity.updateCounts();
			break;
		}
		case 0: {
			this.activity.adapter.notifyDataSetChanged();
			this.activity.updateCounts();
			break;
		}
		case 2: {
			ContactListActivity.hideBubble(this.activity);
		}
		}
	}
}
