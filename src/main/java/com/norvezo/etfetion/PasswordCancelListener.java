/*
 * Dialog button handler that ignores which button was clicked and always sends the same broadcast
 * through the FetionUtils owner's context: action any2service, with service2main as the "cb"
 * extra, "a" as 4 and "s" as false.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;

final class PasswordCancelListener implements android.content.DialogInterface.OnClickListener
{
	final FetionUtils owner;

	PasswordCancelListener(FetionUtils context)
	{
		super();
		this.owner = context;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent();
		intent.setAction("com.norvezo.etfetion.any2service");
		intent.putExtra("cb", "com.norvezo.etfetion.service2main");
		intent.putExtra("a", 4);
		intent.putExtra("s", false);
		this.owner.context.sendBroadcast(intent);
	}
}
