package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;

import com.norvezo.etfetion.service.FetionService;

final class StopServiceListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	StopServiceListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Stops the service, then marks the process to be ended, then closes the activity.
		activity.stopService(new Intent(activity, FetionService.class));
		activity.exitProcess = true;
		activity.finish();
	}
}
