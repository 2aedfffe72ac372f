/*
 * Sends the entered password to the service with action code 7 and service2main as the reply
 * action, closing the dialog only after the broadcast is sent.
 */
package com.norvezo.etfetion;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

final class PasswordChangeListener
  implements View.OnClickListener
{
  final MainActivity activity;
  private final EditText passwordField;
  private final AlertDialog dialog;

  PasswordChangeListener(MainActivity activity, EditText passwordField, AlertDialog dialog)
  {
    this.activity = activity;
    this.passwordField = passwordField;
    this.dialog = dialog;
  }

  public final void onClick(View paramView)
  {
    String password = this.passwordField.getText().toString();
    // An empty password shakes the field and leaves the dialog open for another try.
    if (password.length() == 0)
    {
      Animation localAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.shake);
      this.passwordField.startAnimation(localAnimation);
    }
    else if (this.activity.loginStatus == com.norvezo.chat.LoginStatus.ONLINE)
    {
      // When already online only this toast is shown; nothing is sent and the dialog stays open.
      this.activity.utils.showToast("您现在为登录状态，无需更新密码");
    }
    else
    {
      Intent localIntent = new Intent();
      localIntent.setAction("com.norvezo.etfetion.any2service");
      // Setting the package limits delivery of this broadcast to receivers inside this app's own
      // package.
      localIntent.setPackage(this.activity.getPackageName());
      localIntent.putExtra("cb", "com.norvezo.etfetion.service2main");
      localIntent.putExtra("a", 7);
      localIntent.putExtra("pass", password);
      this.activity.sendBroadcast(localIntent);
      this.dialog.dismiss();
    }
  }
}
