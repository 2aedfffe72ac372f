/*
 * Logs out in order: stops FetionService, clears stored account data and the application session,
 * then opens the login screen and finishes this activity.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;

import com.norvezo.etfetion.service.FetionService;

final class LogoutListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  LogoutListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.stopService(new Intent(this.activity, FetionService.class));
    FetionUtils.clearAccountData(this.activity);
    MainApplication.getInstance().setSession(null);
    this.activity.openLogin();
    this.activity.finish();
  }
}
