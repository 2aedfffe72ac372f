/*
 * Broadcast receiver for NewMessageActivity that dispatches on the int extra "a". It shows the
 * captcha dialog for a valid image challenge, shows the password dialog on a password error, and
 * adds each incoming message to the activity's pages with a notification alert. Broadcasts are
 * dropped once the activity's utils is null.
 */
package com.norvezo.etfetion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvezo.chat.LoginStatus;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.util.StringUtils;

final class NewMessageReceiver extends BroadcastReceiver {
    final NewMessageActivity activity;

    NewMessageReceiver(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (activity.utils == null) {
            return;
        }
        switch (intent.getIntExtra("a", 0)) {
        case 3:
            // The code defaults to 421 when missing and is passed on unchanged with the image.
            int imageReturnCode = intent.getIntExtra("code", 421);
            String imagePid = intent.getStringExtra("pid");
            String imageAlg = intent.getStringExtra("alg");
            byte[] imageData = intent.getByteArrayExtra("data");
            // The dialog needs a non-blank pid and alg and non-empty image data; anything less is
            // ignored.
            if (!StringUtils.anyBlank(imagePid, imageAlg) && imageData != null && imageData.length != 0) {
                // The service2newmsg action given here differs from the one MainActivityReceiver
                // passes.
                activity.utils.showCaptchaDialog("com.norvezo.etfetion.service2newmsg", imageReturnCode, imagePid,
                        imageAlg, imageData);
            }
            break;
        case 5:
            LoginStatus status = (LoginStatus) intent.getSerializableExtra("status");
            // Only PASSWORD_ERROR reacts here; other statuses are ignored on this screen.
            if (status != null && status == LoginStatus.PASSWORD_ERROR) {
                activity.utils.showPasswordDialog("com.norvezo.etfetion.service2newmsg");
            }
            break;
        case 7:
            Buddy buddy = (Buddy) intent.getSerializableExtra("buddy");
            long chatId = intent.getLongExtra("id", 0L);
            boolean fetion = intent.getBooleanExtra("fetion", true);
            // A missing date falls back to the time the broadcast is received.
            long date = intent.getLongExtra("date", System.currentTimeMillis());
            String text = intent.getStringExtra("message");
            // Unlike MainActivityReceiver, this adds the message to the open screen instead of
            // posting a message notification, and then only alerts.
            activity.addMessage(buddy, chatId, text, date, fetion);
            activity.utils.alertNotification(activity.notificationTone, activity.notificationProfile, activity.ledAlert);
            break;
        default:
            break;
        }
    }
}
