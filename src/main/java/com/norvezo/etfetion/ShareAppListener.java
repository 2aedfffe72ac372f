/*
 * Dialog button handler that ignores which button was pressed and calls shareApp on the
 * MainActivity it holds.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;

final class ShareAppListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  ShareAppListener(MainActivity activity){
  this.activity = activity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.shareApp();
  }
}
