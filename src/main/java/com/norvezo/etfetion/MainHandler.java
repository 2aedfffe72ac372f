/*
 * Handler on MainActivity's message queue. what 1 shows an update dialog or a "latest version"
 * toast, what 5 refreshes the buddy list at most once per burst of queued requests, and what 2
 * toasts a non-blank reason string. All messages are ignored once the activity's utils is null.
 */
package com.norvezo.etfetion;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norvezo.etfetion.util.StringUtils;

final class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (activity.utils == null) {
            return;
        }
        switch (msg.what) {
        case 1:
            try {
                // arg1 of 0 asks for the "already latest" toast when no UpdateInfo is attached;
                // any other value stays silent.
                boolean bShowDown = (msg.arg1 == 0);
                UpdateInfo info = (UpdateInfo) msg.obj;
                if (info != null) {
                    // The message turns "(br/)" markers into <br/> tags before it reaches the
                    // dialog.
                    activity.showUpdateDialog(info.title, info.message.replace("(br/)", "<br/>"), info.url);
                } else if (bShowDown) {
                    activity.showToast("您安装的" + activity.getString(R.string.name) + "已是最新版本！");
                }
            } catch (Exception e) {
            }
            break;
        case 5:
            // The message being handled is already off the queue, so a queued 5 means a later
            // request exists; only the last one in a burst refreshes.
            if (!activity.handler.hasMessages(5)) {
                activity.refreshList();
            }
            break;
        case 2:
            String reason = (String) msg.obj;
            if (!StringUtils.isBlank(reason)) {
                Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }
}
