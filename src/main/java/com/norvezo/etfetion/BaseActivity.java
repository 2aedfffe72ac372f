/*
 * Base activity that calls a.b after super.onResume and a.a before super.onPause, and shows a long
 * toast only for non-blank messages.
 */
package com.norvezo.etfetion;

import android.app.Activity;
import android.widget.Toast;

import com.norvezo.etfetion.util.StringUtils;
import com.umeng.a.a;

public class BaseActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		a.b(this);
	}

	@Override
	protected void onPause() {
		a.a(this);
		super.onPause();
	}

	protected void showToast(String message) {
		if (!StringUtils.isBlank(message)) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
}
