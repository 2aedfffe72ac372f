/*
 * A Message whose only state set here is the type passed to the constructor.
 */
package com.norvezo.protocol.message;

public final class Command extends Message {
	public Command(int type) {
		this.type = type;
	}
}
