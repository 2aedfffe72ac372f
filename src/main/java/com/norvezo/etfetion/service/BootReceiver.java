/*
 * Starts FetionService with the boolean extra "l" set to true when a broadcast arrives. This
 * happens only if the pref_choose_login setting equals "2"; any other value, including the default
 * "0", does nothing.
 */
package com.norvezo.etfetion.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The setting is stored as a string, so it is compared with "2" as text, not parsed as a
		// number.
		String type = preferences.getString("pref_choose_login", "0");
		if (type.equals("2")) {
			Intent service = new Intent(context, FetionService.class);
			service.putExtra("l", true);
			context.startService(service);
		}
	}
}
