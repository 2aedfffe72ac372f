/*
 * Callback that receives the uri of a chosen item.
 */
package com.norvezo.etfetion;

interface SelectionCallback {
	void onSelected(String uri);
}
