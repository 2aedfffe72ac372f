/*
 * A Message carrying a status and a category, of which only status is set by the constructor.
 */
package com.norvezo.protocol.message;

public final class Reply extends Message {
	public int status;
	public int category;

	public Reply(int status) {
		this.status = status;
	}
}
