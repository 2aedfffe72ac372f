/*
 * Broadcasts action code 14 to the service with the group's key as cordId and service2main in cb
 * as the reply action when the dialog button is pressed.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;

import com.norvezo.etfetion.model.KeyValue;

final class GroupDeleteListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final KeyValue group;

  GroupDeleteListener(MainActivity activity, KeyValue group)
  {
    this.activity = activity;
    this.group = group;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.norvezo.etfetion.any2service");
    localIntent.putExtra("cb", "com.norvezo.etfetion.service2main");
    localIntent.putExtra("a", 14);
    // The group is dereferenced here, so it must not be null.
    localIntent.putExtra("cordId", this.group.key);
    this.activity.sendBroadcast(localIntent);
  }
}
