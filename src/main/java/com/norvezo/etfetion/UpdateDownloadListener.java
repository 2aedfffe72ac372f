/*
 * Dialog button handler that starts CheckUpdateService with the update URL. If
 * MainActivity.getSdCardDir() returns null, it shows only a toast and starts nothing.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.norvezo.etfetion.service.CheckUpdateService;

final class UpdateDownloadListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final String url;
  private final CheckBox autoCheckBox;

  UpdateDownloadListener(MainActivity activity, String url, CheckBox autoCheckBox)
  {
    this.activity = activity;
    this.url = url;
    this.autoCheckBox = autoCheckBox;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    if (MainActivity.getSdCardDir() == null)
    {
      this.activity.showToast("更新包需要保存至SD卡,请检查您的SD卡是否准备就绪!");
    }
    else
    {
      Intent localIntent = new Intent(this.activity, CheckUpdateService.class);
      localIntent.putExtra("url",url);
      // "auto" is the inverse of the checkbox, read at click time: checked sends false and
      // unchecked sends true.
      localIntent.putExtra("auto", !this.autoCheckBox.isChecked() );
      this.activity.startService(localIntent);
    }
  }
}
