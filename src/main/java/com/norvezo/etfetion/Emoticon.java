/*
 * Describes one emoticon by a code, an icon resource, a name and a selected flag. The adapter and
 * the popup read these fields directly.
 */
package com.norvezo.etfetion;

public final class Emoticon {
	/**
	 * The -1 and null defaults are always replaced, because both constructors assign every field.
	 */
	int code = -1;
	int iconRes = -1;
	String name = null;
	boolean selected = false;

	public Emoticon(final int code, final int iconRes, final String name,
			final boolean selected) {
		this.code = code;
		this.iconRes = iconRes;
		this.name = name;
		this.selected = selected;
	}

	public Emoticon(final int code, final int iconRes, final String name) {
		this(code, iconRes, name, false);
	}
}
