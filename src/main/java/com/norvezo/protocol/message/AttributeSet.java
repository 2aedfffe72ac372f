/*
 * Base for protocol messages: a type, a raw data payload and an ordered list of id/value Attribute
 * entries that is searched linearly.
 */
package com.norvezo.protocol.message;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AttributeSet {
	public int type;
	public byte[] data;
	public ArrayList attributes = new ArrayList();

	public final int getIntAttribute(int id, int defaultValue) {
		try {
			// A missing id makes getAttribute return null. The resulting NullPointerException,
			// like a non-numeric value, yields defaultValue.
			return Integer.parseInt(getAttribute(id).value);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public final Attribute getAttribute(int id) {
		// The first match wins, so if an id is added twice, the later value is never returned.
		for (Iterator iterator = this.attributes.iterator(); iterator.hasNext();) {
			Attribute attribute = (Attribute) iterator.next();
			if (attribute.id == id) {
				return attribute;
			}
		}
		return null;
	}

	public final void addAttribute(int id, String value) {
		appendAttribute(new Attribute(id, value));
	}

	public final void appendAttribute(Attribute value) {
		this.attributes.add(value);
	}
}
