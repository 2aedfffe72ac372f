/*
 * Writes one sent-message row per recipient, all with the same body and timestamp. Rows go into
 * the app's own "fetion" database or into the system SMS provider, depending on
 * service.saveMsgWay. addresses and statuses are parallel arrays read at the same index.
 */
package com.norvezo.etfetion.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import com.norvezo.etfetion.db.BuddyDatabaseHelper;

final class SmsInsertThread extends Thread {
	final FetionService service;
	
	private final String[] addresses;
	private final int[] statuses;
	private final String body;

	SmsInsertThread(FetionService service, String[] addresses, int[] statuses, String body) {
		this.service = service;
		this.addresses = addresses;
		this.statuses = statuses;
		this.body = body;
	}

	@Override
	public final void run() {
		long date = System.currentTimeMillis();
		SQLiteDatabase db = null;
		if (service.saveMsgWay == 2) {
			BuddyDatabaseHelper helper = new BuddyDatabaseHelper(service, "fetion");
			db = helper.getWritableDatabase();
		}
		// statuses must be at least as long as addresses, because both are read with the same
		// index.
		for (int i = 0; i < addresses.length; i++) {
			String address = addresses[i];
			int status = statuses[i];
			ContentValues values = new ContentValues();
			values.put("address", address);
			values.put("date", date);
			values.put("protocol", 0);
			values.put("read", 1);
			// 2xx 状态视为发送成功,否则标记为失败
			status = (status >= 200 && status < 300) ? 0 : 128;
			// For example, 200 or 299 is stored as 0, while 199, 300 or 404 is stored as 128.
			values.put("status", status);
			// The seen column is written on Froyo and later, or whenever the row goes to the local
			// database.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
					|| service.saveMsgWay == 2) {
				values.put("seen", 1);
			}
			// In the Android SMS schema, type 2 marks the row as a sent message.
			values.put("type", 2);
			values.put("body", body);
			if (service.saveMsgWay == 2) {
				db.insert("sms", null, values);
			} else {
				service.getContentResolver().insert(Uri.parse("content://sms/"),
						values);
			}
		}
		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
			}
		}
	}
}
