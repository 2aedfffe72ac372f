package com.norvezo.etfetion.contact;

import java.io.Serializable;

/**
 * Immutable phone type and number pair, both fixed at construction.
 */
public final class IndexEntry implements Serializable {
	private int type;
	private String number;

	public final int getType() {
		return type;
	}

	public final String getNumber() {
		return number;
	}

	public IndexEntry(int type, String number) {
		super();
		this.type = type;
		this.number = number;
	}

}
