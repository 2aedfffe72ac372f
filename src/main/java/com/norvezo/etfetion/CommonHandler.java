/*
 * A Handler bound to the given Looper that keeps a reference to its FetionUtils owner and adds no
 * message handling of its own.
 */
package com.norvezo.etfetion;

import android.os.Handler;
import android.os.Looper;

final class CommonHandler extends Handler {
	final FetionUtils owner;

	public CommonHandler(FetionUtils utils, Looper looper) {
		super(looper);
		this.owner = utils;
	}
}
