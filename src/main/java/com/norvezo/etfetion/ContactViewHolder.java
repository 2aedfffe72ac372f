/*
 * Caches one contact row's child views so that a recycled row can be refilled without looking them
 * up again.
 */
package com.norvezo.etfetion;

import android.widget.CheckBox;
import android.widget.TextView;

final class ContactViewHolder {
	TextView subtitleView;
	TextView nameView;
	TextView countView;
	CheckBox checkBox;
	final ContactAdapter owner;

	ContactViewHolder(ContactAdapter context) {
		this.owner = context;
	}
}
