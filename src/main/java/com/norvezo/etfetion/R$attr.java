package com.norvezo.etfetion;

/**
 * Attribute IDs with type byte 0x01. Their entry order, 0 to 3, is the order in which
 * R$styleable.SortedListView lists them.
 */
public final class R$attr {
	public static final int dragndrop_background = 0x7f010003;
	public static final int expanded_height = 0x7f010001;
	public static final int grabber = 0x7f010002;
	/**
	 * normal_height is entry 0, which matches SortedListView_normal_height = 0.
	 */
	public static final int normal_height = 0x7f010000;
}
