package com.norvezo.protocol.message;

public final class Reply extends Message {
	public int sequence;
	public int category;

	public Reply(int sequence) {
		this.sequence = sequence;
	}
}
