package com.norvezo.etfetion;

import android.content.DialogInterface;

final class ReloadListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  ReloadListener(MainActivity activity){
  this.activity = activity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.shareApp();
  }
}
