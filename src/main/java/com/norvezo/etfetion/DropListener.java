/*
 * A one-method callback; from and to are positions of rows in the list.
 */
package com.norvezo.etfetion;

/**
 * Receives the start and end positions of a row dragged and dropped in the list.
 */
public interface DropListener {
	void onDrop(int from, int to);
}
