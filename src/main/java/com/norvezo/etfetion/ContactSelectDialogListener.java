/*
 * Applies the number picked in the chooser dialog to a contact, then toggles its selection and
 * dismisses the dialog. candidates holds IndexEntry items in the same order as the dialog rows,
 * because which indexes straight into it.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;

import com.norvezo.etfetion.contact.Contact;
import com.norvezo.etfetion.contact.IndexEntry;

import java.util.List;

final class ContactSelectDialogListener implements android.content.DialogInterface.OnClickListener {
	final ContactListActivity activity;
	private final Contact contact;
	private final List candidates;

	ContactSelectDialogListener(ContactListActivity activity, List candidates,
		Contact contact)
	{
		this.activity = activity;
		this.candidates = candidates;
		this.contact = contact;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String label = ((IndexEntry)this.candidates.get(which)).getNumber();
		// The contact's number is replaced only when the pick differs from its current value.
		if (!label.equals(this.contact.getNumberValue())) {
			this.contact.setNumber(label);
		}
		// This toggles rather than sets, so the result depends on the contact's checked state when
		// the dialog was answered.
		this.activity.toggleContact(this.contact);
		this.activity.postMessage(0);
		
		// In single-select mode the chosen contact is returned at once.
		if (this.activity.singleSelect) {
			ContactListActivity.returnSingleContact(this.activity, this.contact);
		}
		
		dialog.dismiss();
	}
}
