/*
 * After a fixed 5000 ms pause on its own thread, dismisses the login progress and opens
 * MainActivity, then finishes the login activity.
 */
package com.norvezo.etfetion;

import android.content.Intent;

final class DelayedMainStarter extends Thread {
	final LoginStatusReceiver receiver;

	DelayedMainStarter(LoginStatusReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		// An interrupt only cuts the wait short, and the switch to the main screen still happens.
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		// The progress must be dismissed before finish so the dialog does not outlive its
		// activity.
		LoginActivity.dismissProgress(receiver.activity);
		Intent intent = new Intent(receiver.activity, MainActivity.class);
		receiver.activity.startActivity(intent);
		receiver.activity.finish();
	}
}
