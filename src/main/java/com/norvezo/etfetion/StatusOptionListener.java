/*
 * Click handler for a presence choice list. Picking the index that is already selected only
 * dismisses the dialog. Any other index writes a presence value under "p" into the held intent,
 * broadcasts the intent from the activity and then dismisses.
 */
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
    int presence = 0;
    if (paramInt == this.selectedIndex)
    {
      paramDialogInterface.dismiss();
    }
    else
    {
      switch (paramInt)
      {
      case 0:
        presence = 400;
        break;
      case 1:
        presence = 100;
        break;
      case 2:
        presence = 600;
        break;
      case 4:
        presence = -1;
      }
      // The same intent object serves every click, so each choice overwrites the previous "p"
      // extra before it is sent.
      this.intent.putExtra("p", presence);
      this.activity.sendBroadcast(this.intent);
      paramDialogInterface.dismiss();
    }
  }
}
