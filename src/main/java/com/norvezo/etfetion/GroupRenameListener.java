/*
 * Broadcasts action code 13 to the service with a group key and the name typed in the field,
 * naming service2main in cb as the reply action.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.norvezo.etfetion.model.KeyValue;

final class GroupRenameListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final KeyValue group;
  private final EditText nameField;

  GroupRenameListener(MainActivity activity, KeyValue group, EditText nameField)
  {
    this.activity = activity;
    this.group = group;
    this.nameField = nameField;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.norvezo.etfetion.any2service");
    localIntent.putExtra("cb", "com.norvezo.etfetion.service2main");
    localIntent.putExtra("a", 13);
    String cordId;
    // A null group is accepted and sends a null cordId alongside the name.
    if (this.group == null)
      cordId = null;
    else
      cordId = this.group.key;
    // The text is passed on unchecked, so an empty field sends an empty name.
    String cordName = this.nameField.getText().toString();
    localIntent.putExtra("cordId", cordId);
    localIntent.putExtra("cordName", cordName);
    this.activity.sendBroadcast(localIntent);
  }
}
