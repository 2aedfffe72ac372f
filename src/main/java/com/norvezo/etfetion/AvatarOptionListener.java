/*
 * Handles a choice from the avatar option dialog; every choice first needs an SD card directory,
 * and when none is available only a toast is shown and nothing else happens.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;

import com.norvezo.etfetion.util.ImageFileUtils;

final class AvatarOptionListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final long userId;

  AvatarOptionListener(MainActivity activity, long userId)
  {
    this.activity = activity;
    this.userId = userId;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    String sdDir = MainActivity.getSdCardDir();
    if (sdDir == null)
      this.activity.showToast("头像文件处理需要保存至SD卡,请检查您的SD卡是否准备就绪!");
    else
      switch (which)
      {
      default:
        break;
      case 1:
        this.activity.takePhoto(sdDir);
        break;
      case 0:
        this.activity.pickImage(sdDir);
        break;
      // Position 2 deletes the cached avatar file for this user id, marks buddy data as changed
      // and refreshes the list, so the adapter falls back to the bundled default image.
      case 2:
        ImageFileUtils.deleteCacheFile(this.activity, this.userId);
        MainApplication.getInstance().buddiesChanged = true;
        this.activity.refreshList();
        this.activity.showToast("已将好友头像恢复为默认值");
      }
  }
}
