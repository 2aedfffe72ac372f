/*
 * Every edit to the search field posts message 1, so filtering runs later through the activity's
 * handler and not inside the text callback.
 */
package com.norvezo.etfetion;

import android.text.Editable;
import android.text.TextWatcher;

final class ContactSearchWatcher implements TextWatcher {
	final ContactListActivity activity;

	ContactSearchWatcher(ContactListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
		int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before,
		int count)
	{
		this.activity.postMessage(1);
	}
}
