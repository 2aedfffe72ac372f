/*
 * Turns broadcasts into messages for FetionService's handler. A connectivity change may schedule
 * message 20 one second later. Any other broadcast is read by its int extra "a" as a message code,
 * and that code's extras are copied into the message Bundle together with "cb"; broadcasts without
 * "cb" are dropped. A few codes are handled here instead of being sent: 5 asks the service to
 * broadcast its state, 7 updates and saves the password hash, and 23 marks the current ChatClient
 * closed.
 */
package com.norvezo.etfetion.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;

import com.norvezo.chat.ChatClient;
import com.norvezo.chat.LoginStatus;
import com.norvezo.etfetion.util.StringUtils;

final class FetionEventReceiver extends BroadcastReceiver {
	final FetionService service;

	FetionEventReceiver(FetionService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Connectivity broadcasts need no "cb" and return at the end of this branch, so they never
		// reach the code switch.
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Message 20 is queued only when checkNetwork passes with the service's wifiOnly
			// setting and shouldAutoRelogin returns true. The delay is always 1000 ms.
			if (service.alerter.checkNetwork(
					service.wifiOnly, false, false)) {
				if (service.shouldAutoRelogin()) {
					service.handler.sendEmptyMessageDelayed(20, 1000);
				}
			}
			return;
		}

		// A missing "a" gives 0, which matches no case, so the message obtained for it is never
		// sent.
		int what = intent.getIntExtra("a", 0);
		String cb = intent.getStringExtra("cb");
		if (cb == null)
			return;
		// The message is taken from the handler before the switch. Cases that return or break
		// without sendToTarget leave it unsent.
		Message msg = service.handler.obtainMessage(what);
		Bundle data = msg.getData();
		data.putString("cb", cb);
		switch (what) {
		case 1:
			data.putString("id", intent.getStringExtra("id"));
			data.putString("pass", intent.getStringExtra("pass"));
			data.putString("pid", intent.getStringExtra("pid"));
			data.putString("alg", intent.getStringExtra("alg"));
			data.putString("pic", intent.getStringExtra("pic"));
			msg.sendToTarget();
			break;
		case 2:
			data.putString("uri", intent.getStringExtra("uri"));
			data.putString("msg", intent.getStringExtra("msg"));
			// Missing long extras become 0 and missing booleans become false.
			data.putLong("id", intent.getLongExtra("id", 0));
			data.putBoolean("sms", intent.getBooleanExtra("sms", false));
			data.putBoolean("r", intent.getBooleanExtra("r", false));
			msg.sendToTarget();
			break;
		// Code 3 needs pid, alg and pic all non-blank; if any one is blank, the whole broadcast is
		// dropped.
		case 3:
			String pid = intent.getStringExtra("pid");
			String alg = intent.getStringExtra("alg");
			String pic = intent.getStringExtra("pic");
			if (StringUtils.anyBlank(pid, alg, pic)) {
				return;
			}
			data.putString("pid", pid);
			data.putString("alg", alg);
			data.putString("pic", pic);
			msg.sendToTarget();
			break;
		// Code 4 is always sent, with "s" defaulting to true. pid, alg and pic are added only when
		// all three are non-blank, so the receiving side may find them absent.
		case 4:
			data.putBoolean("s", intent.getBooleanExtra("s", true));
			pid = intent.getStringExtra("pid");
			alg = intent.getStringExtra("alg");
			pic = intent.getStringExtra("pic");
			if (!StringUtils.anyBlank(pid, alg, pic)) {
				data.putString("pid", pid);
				data.putString("alg", alg);
				data.putString("pic", pic);
			}
			msg.sendToTarget();
			break;
		// Code 5 never sends the message, yet it still requires "cb" to get this far.
		case 5:
			service.broadcastState();
			break;
		case 6:
			data.putString("nick", intent.getStringExtra("nick"));
			data.putString("impresa", intent.getStringExtra("impresa"));
			msg.sendToTarget();
			break;
		// Code 7 sets the hash on service.account and saves the session directly on the receiver's
		// thread, bypassing the handler. A blank value is ignored without any notice.
		case 7:
			String pass = intent.getStringExtra("pass");
			if (!StringUtils.isBlank(pass)) {
				service.account.setPasswordHash(pass);
				service.saveSession(service.account, null);
				service.showToast("您的密码已更新");
			}
			break;
		// Code 8 forwards a non-blank password to the handler, whereas code 7 applies it here.
		case 8:
			pass = intent.getStringExtra("pass");
			if (!StringUtils.isBlank(pass)) {
				data.putString("pass", pass);
				msg.sendToTarget();
			}
			break;
		case 9:
			msg.sendToTarget();
			break;
		// Code 10 carries the arrays uris, adds and names; their lengths are not compared here.
		case 10:
			data.putStringArray("uris", intent.getStringArrayExtra("uris"));
			data.putString("msg", intent.getStringExtra("msg"));
			data.putStringArray("adds", intent.getStringArrayExtra("adds"));
			data.putStringArray("names", intent.getStringArrayExtra("names"));
			data.putBoolean("save", intent.getBooleanExtra("save", false));
			msg.sendToTarget();
			break;
		case 11:
			data.putString("id", intent.getStringExtra("id"));
			data.putString("cord", intent.getStringExtra("cord"));
			data.putString("nn", intent.getStringExtra("nn"));
			data.putString("mn", intent.getStringExtra("mn"));
			msg.sendToTarget();
			break;
		case 13:
			data.putString("cordId", intent.getStringExtra("cordId"));
			data.putString("cordName", intent.getStringExtra("cordName"));
			msg.sendToTarget();
			break;
		case 14:
			data.putString("cordId", intent.getStringExtra("cordId"));
			msg.sendToTarget();
			break;
		// Codes 15 and 16 carry the same "uid" payload and differ only in msg.what.
		case 15:
			data.putLong("uid", intent.getLongExtra("uid", 0));
			msg.sendToTarget();
			break;
		case 16:
			data.putLong("uid", intent.getLongExtra("uid", 0));
			msg.sendToTarget();
			break;
		case 12:
			data.putLong("uid", intent.getLongExtra("uid", 0));
			data.putString("name", intent.getStringExtra("name"));
			data.putString("cordId", intent.getStringExtra("cordId"));
			msg.sendToTarget();
			break;
		case 19:
			data.putInt("p", intent.getIntExtra("p", 0));
			msg.sendToTarget();
			break;
		case 18:
			data.putString("f", intent.getStringExtra("f"));
			msg.sendToTarget();
			break;
		case 22:
			data.putString("alg", intent.getStringExtra("alg"));
			msg.sendToTarget();
			break;
		// Code 23 changes the ChatClient in place: state becomes 1, closed is set, and the
		// listener, if present, receives DISCONNECTED. No message is sent, and nothing happens
		// when there is no session.
		case 23:
			if (service.session != null) {
				ChatClient client = service.session;
				client.state = 1;
				client.closed = true;
				if (client.listener != null) {
					client.listener.onStatusChanged(LoginStatus.DISCONNECTED);
				}
			}
			break;
		case 24:
			data.putLong("uid", intent.getLongExtra("uid", 0));
			data.putBoolean("allow", intent.getBooleanExtra("allow", true));
			data.putString("cordId", intent.getStringExtra("cordId"));
			data.putString("name", intent.getStringExtra("name"));
			msg.sendToTarget();
			break;
		// Codes with no case, such as 17, 20 and 21, are ignored even when "cb" is present.
		default:
			break;
		}
	}
}
