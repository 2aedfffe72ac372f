package com.norvezo.etfetion;

import android.os.Handler;
import android.os.Looper;

final class CommonHandler extends Handler {
	final FetionUtils owner;

	public CommonHandler(FetionUtils context, Looper looper) {
		super(looper);
		this.owner = context;
	}
}
