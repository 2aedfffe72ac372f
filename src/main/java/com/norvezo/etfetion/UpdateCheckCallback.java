/*
 * Callback that UpdateCheckThread hands to com.renyet.g. When a is called with 0, it wraps fields
 * a, e and c of g.a(activity).b() in an UpdateInfo. It then posts that UpdateInfo to the
 * activity's handler as message 1, with arg1 telling forced checks from unforced ones.
 */
package com.norvezo.etfetion;

import android.os.Message;

final class UpdateCheckCallback
  implements com.renyet.c
{
  final UpdateCheckThread owner;
  private final long lastTime;
  private final boolean force;

  UpdateCheckCallback(UpdateCheckThread owner, long lastTime, boolean force)
  {
    this.owner = owner;
    this.lastTime = lastTime;
    this.force = force;
  }

  public final void a(int paramInt)
  {
    UpdateInfo localUpdateInfo = null;
    // Nothing is posted unless force is set or at least 602000000 ms have passed since lastTime.
    if ((System.currentTimeMillis() - this.lastTime >= 602000000L) || (this.force))
    {
      com.renyet.i locali = null;
      switch (paramInt)
      {
      case 0:
        locali = com.renyet.g.a(this.owner.activity) .b();
        break;
      }
      // For any paramInt other than 0, or a null result, the message is still sent, carrying a
      // null obj.
      if (locali != null)
        localUpdateInfo = new UpdateInfo(this.owner.activity, locali.a, locali.e, locali.c);
      Message localMessage = this.owner.activity.handler.obtainMessage();
      localMessage.obj = localUpdateInfo;
      localMessage.what = 1;
      localMessage.arg1 = (this.force ? 0 : 1);
      localMessage.sendToTarget();
    }
  }
}
