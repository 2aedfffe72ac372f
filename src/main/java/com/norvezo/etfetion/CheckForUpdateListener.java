/*
 * Dialog button handler that reruns MainActivity.checkFirstRun with true, whichever button was
 * pressed.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;

final class CheckForUpdateListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  CheckForUpdateListener(MainActivity activity){
  this.activity = activity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.checkFirstRun(true);
  }
}
