/*
 * Handles a tap on a contact row, reading the contact from the same list the adapter currently
 * shows. In single-select mode the tap either returns the contact or first asks which number to
 * use. In multi-select mode it toggles the check, asking for a number first when checking a
 * contact that has several.
 */
package com.norvezo.etfetion;

import android.view.View;
import android.widget.AdapterView;

import com.norvezo.etfetion.contact.Contact;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {
	final ContactListActivity activity;

	ContactItemClickListener(ContactListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent , View view,
		int position, long id)
	{
		Contact contact;
		switch (this.activity.adapter.getMode()) {
			default:
				contact = (Contact)this.activity.contacts.get(position);
				break;
			case 1:
				contact = (Contact)this.activity.filteredContacts.get(position);
				break;
		}
		
		if (this.activity.singleSelect) {
			if (contact.getEntryCount() > 1) {
				ContactListActivity.showNumberChooser(this.activity, contact);
			} else {
				ContactListActivity.returnSingleContact(this.activity, contact);
			}
		} else if (!contact.isChecked() && contact.getEntryCount() > 1) {
			ContactListActivity.showNumberChooser(this.activity, contact);
		} else {
			this.activity.toggleContact(contact);
			this.activity.postMessage(0);
		}
	}
}
