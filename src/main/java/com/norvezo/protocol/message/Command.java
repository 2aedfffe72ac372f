package com.norvezo.protocol.message;

public final class Command extends Message2 {
	public Command(int type) {
		this.type = type;
	}
}
