/*
 * Handles broadcasts for the add-buddy screen. It always closes the progress dialog first, then
 * switches on the integer extra "a": code 3 opens a captcha dialog, code 11 reports the add result
 * by its "status" code, and code 5 reopens the password dialog, but only for a password error.
 * Other codes do nothing.
 */
package com.norvezo.etfetion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvezo.chat.LoginStatus;
import com.norvezo.etfetion.util.StringUtils;

final class AddBuddyReceiver extends BroadcastReceiver {
	final AddBuddyActivity activity;
	
	AddBuddyReceiver(AddBuddyActivity activity){ this.activity=activity; }
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.dismissProgressDialog();
		
		switch(intent.getIntExtra("a", 0)) {
			case 3://Captcha
				int imageId = intent.getIntExtra("code", 421);
				String key = intent.getStringExtra("pid");
				String family = intent.getStringExtra("alg");
				byte[] data = intent.getByteArrayExtra("data");
				// The captcha dialog is skipped when key or family fails the anyBlank check, or
				// when the image bytes are missing or empty.
				if(StringUtils.anyBlank(key, family) || data == null || data.length == 0) {
				    break;
				} else {
				    activity.helper.showCaptchaDialog("com.norvezo.etfetion.service2addbuddy", imageId, key, family, data);
				}
				break;
			case 11: // AddBuddy
				switch(intent.getIntExtra("status", 0)) {
					case 200:
						activity.clearInputs();
						activity.helper.showToast("添加好友请求已发出，请等待好友同意");
						activity.finish();
						break;
					case 521:
						activity.clearInputs();
						activity.helper.showToast("对方已是您飞信好友，无需添加");
						break;
					case 522:
						activity.clearInputs();
						activity.helper.showToast("对方没有开通飞信服务，无法添加");
						break;
					// Any other status, including the default 0 when the extra is absent, keeps
					// the inputs and the screen open.
					default:
						activity.helper.showToast("对不起，未能添加该好友，请稍候再试");
				}
				break;
			case 5:
				LoginStatus loginStatus = (LoginStatus) intent.getSerializableExtra("status");
				if(loginStatus != null && loginStatus == LoginStatus.PASSWORD_ERROR) {
					activity.helper.showPasswordDialog("com.norvezo.etfetion.service2addbuddy");
				}
				break;
			default:
				break;
		}
	}
}
