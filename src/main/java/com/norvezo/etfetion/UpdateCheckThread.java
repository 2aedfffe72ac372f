/*
 * Background thread that registers an UpdateCheckCallback with com.renyet.g, then calls
 * com.umeng.a.a.d and deletes expired files from the app's cache directory. A Throwable from any
 * step ends the run quietly and skips the steps after it.
 */
package com.norvezo.etfetion;

import com.norvezo.etfetion.util.ImageFileUtils;

final class UpdateCheckThread extends Thread
{
  final MainActivity activity;
  private final long lastTime;
  private final boolean force;

  UpdateCheckThread(MainActivity activity, long lastTime, boolean force)
  {
    this.activity = activity;
    this.lastTime = lastTime;
    this.force = force;
  }

  public final void run()
  {
    try
    {
      com.renyet.g.a(this.activity).a(this.activity, new UpdateCheckCallback(this, this.lastTime, this.force));
      com.umeng.a.a.d(this.activity);
      ImageFileUtils.deleteExpiredFiles(this.activity.getCacheDir());
    }
    catch (Throwable localThrowable)
    {
    }
  }
}
