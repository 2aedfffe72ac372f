/*
 * Handles the password dialog's confirm button. It sends the trimmed password as a broadcast with
 * action code 8, carrying the callback id the dialog was opened with.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

final class PasswordSubmitListener implements android.content.DialogInterface.OnClickListener
{
	final FetionUtils owner;
	private final EditText input;
	private final String callbackId;
	
	PasswordSubmitListener(FetionUtils context, EditText input, String callbackId)
	{
		super();
		this.owner = context;
		this.input = input;
		this.callbackId = callbackId;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		String password = this.input.getText().toString().trim();
		
		// Empty or whitespace-only input reopens the dialog with the same callback id and sends
		// nothing.
		if (password.length() == 0)
		{
			this.owner.showPasswordDialog(this.callbackId);
		}
		else {
			Intent intent = new Intent();
			intent.setAction("com.norvezo.etfetion.any2service");
			// setPackage restricts delivery to receivers in this app's own package.
			intent.setPackage(this.owner.context.getPackageName());
			intent.putExtra("cb", this.callbackId);
			intent.putExtra("a", 8);
			intent.putExtra("pass", password);
			this.owner.context.sendBroadcast(intent);
		}
	}
}
