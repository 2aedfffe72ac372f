/*
 * Sends the edited display name and chosen group of a contact to the service as a broadcast
 * carrying action code 12, the contact id as uid, and service2main in cb as the reply action.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvezo.etfetion.model.Buddy;

final class ContactEditListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final Spinner spinner;
  private final EditText nameField;
  /**
   * Parallel to the spinner entries: the spinner's selected position indexes this array directly,
   * so both must list groups in the same order and length.
   */
  private final String[] cordIds;
  private final Buddy contact;

  ContactEditListener(MainActivity activity, Spinner spinner, EditText nameField, String[] cordIds, Buddy contact)
  {
    this.activity = activity;
    this.spinner = spinner;
    this.nameField = nameField;
    this.cordIds = cordIds;
    this.contact = contact;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Nothing is broadcast when checkNetwork rejects the current connection, which is judged with
    // the activity's wifiOnly setting.
    if (this.activity.utils.checkNetwork(this.activity.wifiOnly, true, false))
    {
      int position = this.spinner.getSelectedItemPosition();
      String name = this.nameField.getText().toString();
      String cordId = this.cordIds[position];
      Intent localIntent = new Intent();
      localIntent.setAction("com.norvezo.etfetion.any2service");
      localIntent.putExtra("cb", "com.norvezo.etfetion.service2main");
      localIntent.putExtra("a", 12);
      localIntent.putExtra("uid", this.contact.getId());
      localIntent.putExtra("name", name);
      localIntent.putExtra("cordId", cordId);
      this.activity.sendBroadcast(localIntent);
    }
  }
}
