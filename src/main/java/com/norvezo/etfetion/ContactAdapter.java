/*
 * Supplies rows to the contact picker from one of two lists held by the activity: contacts in mode
 * 0, or filteredContacts in mode 1. The activity's handler switches the mode when the search text
 * changes. getCount, getContact and getView all read the same list so that positions match. Each
 * row caches its child views in a ContactViewHolder, and the activity's text size and color are
 * applied once per inflated row.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvezo.etfetion.contact.Contact;

final class ContactAdapter extends BaseAdapter {
	final ContactListActivity activity;
	/**
	 * A value of 1 selects filteredContacts; any other value, including the default 0, selects
	 * contacts.
	 */
	private int mode = 0;
	private Context context;
	private LayoutInflater inflater;

	public ContactAdapter(ContactListActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		int count;
		switch (mode) {
		case 1:
			count = this.activity.filteredContacts.size();
			break;
		default:
			count = this.activity.contacts.size();
		}
		return count;
	}

	public final Contact getContact(int position) {
		Contact contact;
		switch (mode) {
		case 1:
			contact = (Contact)this.activity.filteredContacts.get(position);
			break;
		default:
			contact = (Contact)this.activity.contacts.get(position);
		}
		return contact;
	}

	@Override
	public final Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public final View getView(int position, View convertView,
		ViewGroup parent)
	{
		ContactViewHolder holder;
		Contact contact = getContact(position);
		// Styling is set only on newly inflated rows. A recycled row keeps the size and color it
		// was given at inflation.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.contact_list_item, null);
			holder = new ContactViewHolder(this);
			holder.subtitleView = (TextView)convertView.findViewById(R.id.subtitle_text);
			holder.nameView = (TextView)convertView.findViewById(R.id.contact_name);
			holder.countView = (TextView)convertView.findViewById(R.id.contact_count);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
			holder.nameView.setTextSize(this.activity.centerSize);
			holder.subtitleView.setTextSize(this.activity.centerSize - 2.0F);
			holder.countView.setTextSize(this.activity.centerSize - 2.0F);
			holder.nameView.setTextColor(this.activity.centerColor);
			// The count text uses the center color at alpha 150.
			holder.countView.setTextColor(FetionUtils.withAlpha(this.activity.centerColor, 150));
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder)convertView.getTag();
		}
		
		holder.nameView.setText(contact.getDisplayName());
		// Shows the number plus how many other entries the contact has. For example, an entry
		// count of 3 gives "number (+2)", and a count of 1 shows the number alone.
		holder.countView.setText(new StringBuilder(String.valueOf(contact.getNumber()))
			.append((contact.getEntryCount() > 1) ? " (+" + (contact.getEntryCount() - 1) + ")" : "").toString());
		holder.checkBox.setChecked(contact.isChecked());
		
		// Nothing here makes the checkbox visible again, so a row hidden in single-select mode
		// stays hidden when recycled.
		if (this.activity.singleSelect) {
			holder.checkBox.setVisibility(View.GONE);
		}
		
		// The section key appears only on the first contact of each section. Other rows hide it so
		// that a recycled row never shows a stale header.
		if (contact.isFirstInSection()) {
			holder.subtitleView.setVisibility(View.VISIBLE);
			holder.subtitleView.setText(contact.getSortKey());
		} else {
			holder.subtitleView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public final int getMode() {
		return this.mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}
}
