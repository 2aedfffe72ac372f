package com.norvezo.etfetion.contact;

import java.io.Serializable;

/**
 * Immutable index and label pair, both fixed at construction.
 */
public final class IndexEntry implements Serializable {
	private int index;
	private String label;

	public final int getIndex() {
		return index;
	}

	public final String getLabel() {
		return label;
	}

	public IndexEntry(int index, String label) {
		super();
		this.index = index;
		this.label = label;
	}

}
