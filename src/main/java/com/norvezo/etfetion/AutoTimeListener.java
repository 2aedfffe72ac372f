/*
 * Records, when a dialog button is pressed, the current time in milliseconds under
 * status/lastATime if the check box is ticked, or 0 if it is not.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class AutoTimeListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final CheckBox checkBox;

  AutoTimeListener(MainActivity activity, CheckBox checkBox)
  {
    this.activity = activity;
    this.checkBox = checkBox;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.savePreferenceLong("status", "lastATime", this.checkBox.isChecked() ? System.currentTimeMillis() : 0L);
  }
}
