/*
 * Handles login-status broadcasts for the login activity. It reads the action number from extra
 * "a" and acts only on action 1, taking a VerifyResponse from extra "status". Depending on the
 * response it shows an error toast, opens the check-code dialog, or starts loading buddies and may
 * schedule the switch to the main screen.
 */
package com.norvezo.etfetion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norvezo.chat.LoginStatus;
import com.norvezo.chat.VerifyResponse;

final class LoginStatusReceiver extends BroadcastReceiver {
	final LoginActivity activity;

	LoginStatusReceiver(LoginActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The progress dialog is dismissed for every broadcast, including unknown actions and a
		// null status.
		LoginActivity.dismissProgress(activity);
		// A missing "a" extra reads as 0, which matches no case.
		int action = intent.getIntExtra("a", 0x0);
		switch (action) {
		case 1: {
			VerifyResponse status = (VerifyResponse) intent
					.getSerializableExtra("status");
			if (status != null) {
				int code = status.getCode();
				// The 401 code gets a fixed toast, and nothing is written to the hint view.
				if (code == 401) {
					activity.uiHelper.showToast("您输入的号码或密码错误！");
				} else if (code == 421 || code == 420) {
					byte[] bytes = status.getImageData();
					String type = status.getPictureId();
					String cookie = status.getErrorMessage();
					LoginActivity.showCheckCodeDialog(activity, code, type,
							cookie, bytes);
				} else if (status.getStatus() == LoginStatus.ONLINE) {
					MainApplication.getInstance().buddiesChanged = true;
					activity.showProgress("正在获取飞信好友列表...");
					// Only when the "extra" flag is true does DelayedMainStarter run, opening the
					// main screen five seconds later.
					if (intent.getBooleanExtra("extra", false)) {
						new DelayedMainStarter(this).start();
					}
				} else {
					String info = FetionUtils.getLoginErrorMessage(status);
					activity.uiHelper.showToast(info);
					activity.hintView.setVisibility(View.VISIBLE);
					activity.hintView.setText(info);
				}
			}
			break;
		}
		}
	}
}
