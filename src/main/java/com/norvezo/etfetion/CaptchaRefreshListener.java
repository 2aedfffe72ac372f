/*
 * Asks the service, through an any2service broadcast with action 22, for a new captcha picture for
 * the stored algorithm. The answer goes to the callback channel given at construction, not to a
 * fixed one.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;

final class CaptchaRefreshListener implements android.content.DialogInterface.OnClickListener
{
	final FetionUtils owner;
	private final String algorithm;
	private final String callbackId;
	
	CaptchaRefreshListener(FetionUtils context, String callbackId, String algorithm)
	{
		super();
		this.owner = context;
		this.callbackId = callbackId;
		this.algorithm = algorithm;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent();
		intent.setAction("com.norvezo.etfetion.any2service");
		intent.putExtra("cb", this.callbackId);
		intent.putExtra("a", 22);
		intent.putExtra("alg", this.algorithm);
		this.owner.context.sendBroadcast(intent);
	}
}
