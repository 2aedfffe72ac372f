/*
 * Callback that receives the emoticon chosen in an EmoticonPopup.
 */
package com.norvezo.etfetion;

public interface OnEmoticonSelectedListener {
	public void onEmoticonSelected(Emoticon item);
}
