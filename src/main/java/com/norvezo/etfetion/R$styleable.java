package com.norvezo.etfetion;

public final class R$styleable {
	/**
	 * Each SortedListView_ constant is a position in this array. For example,
	 * SortedListView_grabber = 2 picks 0x7f010002, which is R$attr.grabber. Adding or reordering
	 * an attribute means updating the array and all four indices together.
	 */
	public static final int[] SortedListView = {
		0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
	};
	public static final int SortedListView_dragndrop_background = 3;
	public static final int SortedListView_expanded_height = 1;
	public static final int SortedListView_grabber = 2;
	public static final int SortedListView_normal_height = 0;
}
