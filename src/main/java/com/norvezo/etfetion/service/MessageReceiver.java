/*
 * Intercepts incoming SMS from senders who match stored buddies. It reads the notification
 * settings, parses the PDUs, turns each sender into an 11-digit mobile number or a fetion ID, and
 * looks it up in the local buddy table. A matched message is saved with FetionUtils.insertSms, and
 * the buddy is marked active. The text then goes to an open app page by broadcast or appears as a
 * notification, and the ordered broadcast is aborted so lower-priority receivers do not get it.
 */
package com.norvezo.etfetion.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;

import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.FetionUtils;
import com.norvezo.etfetion.MainApplication;
import com.norvezo.etfetion.db.BuddyDatabaseHelper;

/**
 * 广播接收类 
 * 
 */
public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The setting defaults to true, so SMS handling is on unless the user turns it off.
		boolean enabled = preferences.getBoolean("pref_receive_sms", true);
		if (!enabled)
			return;
		// 设置通知铃声
		String tone = preferences.getString("pref_notification_tone",
				"content://settings/system/notification_sound");
		// 短信提醒方式,默认为弹出模式
		String type = preferences.getString("pref_receive_sms_way", "pop");
		// 通知类型
		int profile = Integer.parseInt(preferences.getString("pref_notification_profile", "-1"));
		// 手机指示灯
		boolean led = preferences.getBoolean("pref_led_alert", false);
		// 短信的存储方式
		String v = preferences.getString("pref_save_msg_way", "1");
		// A stored way of 0 is turned into 1, so insertSms never receives 0.
		int msgWay = Integer.parseInt(v);
		if (msgWay == 0)
			msgWay = 1;
		FetionUtils utils = new FetionUtils(context);
		// 只处理收到的短信,且需已有账号
		if (!intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")
				|| FetionUtils.getAccount(context) == null)
			return;
		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;
		try {
			// "pdus" holds one byte array per PDU. If the key is missing, pdus is null and the
			// catch below ends processing.
			Object[] pdus = (Object[]) bundle.get("pdus");
			SmsMessage[] msg = new SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++) {
				msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
			BuddyDatabaseHelper dbHelper = new BuddyDatabaseHelper(context, "fetion");
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String mobileno = null;
			for (SmsMessage m : msg) {
				mobileno = m.getDisplayOriginatingAddress();
				// Senders of five characters or fewer are skipped.
				if (mobileno == null || mobileno.length() <= 5)
					continue;
				String address;
				boolean fetion = false;
				// After the 12520 prefix, the last 11 characters are used when the whole is at
				// least 16 long, otherwise everything after the prefix. For example,
				// 1252013912345678 gives 13912345678 and mobileno becomes +8613912345678, while
				// 125201234567 gives 1234567, which is looked up as a fetion ID.
				if (mobileno.startsWith("12520")) {
					fetion = true;
					if (mobileno.length() >= 16) {
						address = mobileno.substring(mobileno.length() - 11);
					} else {
						address = mobileno.substring(5);
					}
					if (address.length() == 11)
						mobileno = "+86" + address;
				} else if (mobileno.startsWith("+86")) {
					address = mobileno.substring(3);
				} else {
					address = null;
				}
				if (address == null)
					continue;
				String where;
				if (address.length() == 11) {
					where = "mobile=?";
				} else if (fetion) {
					where = "fetionId=?";
				} else {
					continue;
				}
				Cursor cursor = db.query("buddy",
						FetionUtils.buddyColumns, where, new String[] { address }, null,
						null, null);
				// A sender with no matching buddy is skipped without aborting, so the SMS still
				// reaches other receivers.
				if (!cursor.moveToFirst()) {
					cursor.close();
					continue;
				}
				Buddy buddy = FetionUtils.buddyFromCursor(cursor);
				long id = FetionUtils.insertSms(context, msgWay, mobileno,
						m.getDisplayMessageBody(), m.getTimestampMillis(), fetion);
				// A negative id skips both the announcement and the abort, leaving the SMS to
				// other receivers.
				if (id < 0) {
					cursor.close();
					continue;
				}
				FetionUtils.markBuddyActive(context, buddy.getUri(), true);
				int pageState = MainApplication.getInstance().pageState;
				// Page states 1, 2 and 4 receive an in-app broadcast with code 7 and the message
				// details instead of a notification.
				if (pageState == 1 || pageState == 2 || pageState == 4) {
					Intent receive = new Intent();
					receive.setAction("com.norvezo.etfetion.service2all");
					receive.putExtra("a", 7);
					receive.putExtra("buddy", buddy);
					receive.putExtra("id", id);
					receive.putExtra("fetion", fetion);
					receive.putExtra("message", m.getDisplayMessageBody());
					receive.putExtra("date", m.getTimestampMillis());
					context.sendBroadcast(receive);
				} else {
					utils.notifyMessage(buddy, id, m.getDisplayMessageBody(), fetion,
							type, tone, profile, led);
				}
				// The abort is reached only after a buddy match and a non-negative id, so only
				// messages handled here are withheld from other receivers.
				this.abortBroadcast();
				cursor.close();
			}
			// The database is closed only if the loop finishes; every error, including a bad PDU,
			// is caught and ignored.
			db.close();
		} catch (Throwable e) {
		}
	}
}
