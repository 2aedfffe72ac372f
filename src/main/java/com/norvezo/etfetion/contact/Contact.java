package com.norvezo.etfetion.contact;

import com.norvezo.etfetion.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Contact implements Serializable, Comparable {
	
	private long id;
	private String displayName;
	private String pinyin;
	private String section;
	private String sortKey;
	private List entries;
	private boolean checked;
	private boolean starred;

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
	public Contact(long id, String displayName, int indexElemCount, String indexElemLabel, String section, String sortKey) {
		this.entries = new ArrayList();
		this.pinyin = null;
		this.checked = false;
		this.starred = false;

		this.id = id;
		this.displayName = displayName;

		// addEntry skips a null label. The next line then sets pinyin to the label even when it is
		// null.
		addEntry(indexElemCount, indexElemLabel);
		this.pinyin = indexElemLabel;
		this.section = section;
		this.sortKey = sortKey;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final int getEntryCount() {
		return entries.size();
	}

	public final String getPinyin() {
		return pinyin;
	}

	public final List getEntries() {
		return entries;
	}

	/**
	 * A null label adds nothing. The first non-null label also becomes pinyin if none is set yet.
	 */
	public final void addEntry(int indexElemCount, String indexElemLabel) {
		if (indexElemLabel != null) {
			if (pinyin == null) {
				pinyin = indexElemLabel;
			}
			IndexEntry indexEntry = new IndexEntry(indexElemCount, indexElemLabel);
			entries.add(indexEntry);
		}
	}

	public final String getSectionLabel() {
		// An empty section is shown under the "#" label.
		return StringUtils.isBlank(section) ? "#" : section;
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

	public final String getPinyinValue() {
		return pinyin;
	}

	public final void setPinyin(String pinyin) {
		// Null is ignored, so an existing pinyin is never cleared here.
		if (pinyin != null) {
			this.pinyin = pinyin;
		}
	}

	public final boolean isStarred() {
		return starred;
	}

	public final void setStarred(boolean starred) {
		this.starred = starred;
	}


}
