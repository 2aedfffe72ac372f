package com.norvezo.etfetion.contact;

import com.norvezo.etfetion.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Contact implements Serializable, Comparable {
	
	private long id;
	private String displayName;
	private String number;
	private String initials;
	private String sortKey;
	private List entries;
	private boolean checked;
	private boolean firstInSection;

	/**
	 * Contacts sort by sortKey. A contact without a sortKey sorts after one that has a sortKey.
	 */
	public final int compareTo(Object obj) {
		Contact other = (Contact) obj;
		if (this.sortKey == null) {
			return other.sortKey == null ? 0 : 1;
		}
		if (other.sortKey == null) {
			return -1;
		}
		return this.sortKey.compareTo(other.sortKey);
	}

	// Constructor
	public Contact(long id, String displayName, int type, String number, String initials, String sortKey) {
		this.entries = new ArrayList();
		this.number = null;
		this.checked = false;
		this.firstInSection = false;

		this.id = id;
		this.displayName = displayName;

		// addEntry skips a null number. The next line then sets the number even when it is
		// null.
		addEntry(type, number);
		this.number = number;
		this.initials = initials;
		this.sortKey = sortKey;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final int getEntryCount() {
		return entries.size();
	}

	public final String getNumber() {
		return number;
	}

	public final List getEntries() {
		return entries;
	}

	/**
	 * A null number adds nothing. The first non-null number also becomes the number if none is set yet.
	 */
	public final void addEntry(int type, String number) {
		if (number != null) {
			if (this.number == null) {
				this.number = number;
			}
			entries.add(new IndexEntry(type, number));
		}
	}

	public final String getInitials() {
		// Empty initials are shown under the "#" label.
		return StringUtils.isBlank(initials) ? "#" : initials;
	}

	public final String getSortKey() {
		return sortKey;
	}

	public final boolean isChecked() {
		return checked;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

	public final String getNumberValue() {
		return number;
	}

	public final void setNumber(String number) {
		// Null is ignored, so an existing number is never cleared here.
		if (number != null) {
			this.number = number;
		}
	}

	public final boolean isFirstInSection() {
		return firstInSection;
	}

	public final void setFirstInSection(boolean firstInSection) {
		this.firstInSection = firstInSection;
	}


}
