package com.norvezo.etfetion;

import android.os.Handler;
import android.os.Looper;

final class ChatHandler extends Handler {
	final FetionUtils owner;

	public ChatHandler(FetionUtils context, Looper looper) {
		super(looper);
		this.owner = context;
	}
}
