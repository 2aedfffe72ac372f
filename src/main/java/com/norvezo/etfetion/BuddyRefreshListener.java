/*
 * Dialog button handler that broadcasts action 16, with the buddy's id as uid, on the any2service
 * channel and names service2main as the callback. It does not check which button was pressed.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;

import com.norvezo.etfetion.model.Buddy;

final class BuddyRefreshListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final Buddy contact;

  BuddyRefreshListener(MainActivity activity, Buddy contact)
  {
    this.activity = activity;
   // Only the buddy's id is read, and only when the button is pressed.
   this.contact = contact;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.norvezo.etfetion.any2service");
    localIntent.putExtra("cb", "com.norvezo.etfetion.service2main");
    localIntent.putExtra("a", 16);
    localIntent.putExtra("uid", this.contact.getId());
    this.activity.sendBroadcast(localIntent);
  }
}
