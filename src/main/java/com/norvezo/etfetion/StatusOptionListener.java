package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;

final class StatusOptionListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final int selectedIndex;
  private final Intent intent;

  StatusOptionListener(MainActivity activity, int selectedIndex, Intent intent)
  {
    this.activity = activity;
    this.selectedIndex = selectedIndex;
    this.intent = intent;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    int i = 0;
    if (paramInt == this.selectedIndex)
    {
      paramDialogInterface.dismiss();
    }
    else
    {
      switch (paramInt)
      {
      case 0:
        i = 400;
        break;
      case 1:
        i = 100;
        break;
      case 2:
        i = 600;
        break;
      case 4:
        i = -1;
      }
      this.intent.putExtra("p", i);
      this.activity.sendBroadcast(this.intent);
      paramDialogInterface.dismiss();
    }
  }
}
