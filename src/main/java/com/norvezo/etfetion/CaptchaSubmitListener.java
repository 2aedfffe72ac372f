/*
 * Submit button of the captcha dialog. A blank entry reopens the dialog through showCaptchaDialog
 * with the same picture and codes. Anything else is broadcast to the service as action 3 with pid,
 * alg and pic.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

final class CaptchaSubmitListener implements DialogInterface.OnClickListener {
	final FetionUtils owner;
	private final int errorCode;
	private final String callbackId;
	private final String packetId;
	private final String algorithm;
	private final byte[] data;
	private final EditText input;

	CaptchaSubmitListener(FetionUtils utils, EditText editText,
		String callbackId, int code, String packetId,
		String algorithm, byte[] data)
	{
		this.owner = utils;
		this.input = editText;
		this.callbackId = callbackId;
		this.errorCode = code;
		this.packetId = packetId;
		this.algorithm = algorithm;
		this.data = data;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String captcha = this.input.getText().toString();
		// trim is used only for this check; the entry is sent untrimmed.
		if (captcha.trim().length() == 0) {
			this.owner.showCaptchaDialog(
				this.callbackId, this.errorCode,
				this.packetId, this.algorithm, this.data);
		} else {
			Intent intent = new Intent();
			intent.setAction("com.norvezo.etfetion.any2service");
			intent.putExtra("cb", this.callbackId);
			intent.putExtra("a", 3);
			intent.putExtra("pid", this.packetId);
			intent.putExtra("alg", this.algorithm);
			intent.putExtra("pic", captcha);
			this.owner.context.sendBroadcast(intent);
		}
	}
}
