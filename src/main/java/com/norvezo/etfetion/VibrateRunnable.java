/*
 * Vibrates the device once for the stored duration in milliseconds, using the helper's context. It
 * is wrapped as a Runnable so the vibration can be queued and run later.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.os.Vibrator;

final class VibrateRunnable implements Runnable
{
	final FetionUtils owner;
	private final long duration;
	
	VibrateRunnable(FetionUtils utils, long duration)
	{
		super();
		this.owner = utils;
		this.duration = duration;
	}

	public void run()
	{
		Vibrator vibrator = (Vibrator)this.owner.context
			.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(this.duration);
	}
}
