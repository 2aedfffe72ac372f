/*
 * Handles the contact picker's buttons. Done returns the selected contacts in the "scs" extra with
 * RESULT_OK. The select-all button closes the screen without setting a result. Clear empties the
 * selection and posts a redraw.
 */
package com.norvezo.etfetion;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ContactListClickListener implements View.OnClickListener {
	final ContactListActivity activity;

	ContactListClickListener(ContactListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.cl_done: {
			Intent intent = new Intent();
			intent.putExtra("scs",
				ContactListActivity.buildSelectedContacts(this.activity));
			this.activity.setResult(Activity.RESULT_OK, intent);
			this.activity.finish();
			break;
		}
		case R.id.cl_select_all:
			this.activity.finish();
			break;
		case R.id.cl_clear:
			this.activity.clearSelection();
			// Message 0 asks the handler to refresh the list and the counts.
			this.activity.postMessage(0);
		}
	}
}
