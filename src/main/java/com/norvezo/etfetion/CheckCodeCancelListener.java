/*
 * Cancel handler used from LoginActivity. It sends the same broadcast as CaptchaCancelListener,
 * with the activity as the sender.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;

final class CheckCodeCancelListener implements
		DialogInterface.OnClickListener {
	final LoginActivity activity;

	CheckCodeCancelListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Broadcast to the service asking for action 23. The reply is expected on the service2main
		// channel.
		Intent intent = new Intent();
		intent.setAction("com.norvezo.etfetion.any2service");
		intent.putExtra("cb", "com.norvezo.etfetion.service2main");
		intent.putExtra("a", 23);
		// s=false travels with action 23 here as well.
		intent.putExtra("s", false);
		activity.sendBroadcast(intent);
	}
}
