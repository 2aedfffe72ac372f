/*
 * Button handler for the SMS alert dialog that acts the same whichever button is pressed. The flag
 * goes into the default shared preferences, so it outlasts this activity.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ChatSmsAlertListener implements
        DialogInterface.OnClickListener {
    final ChatActivity activity;

    ChatSmsAlertListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Marks pref_fetion_sms_alerted as true after markSmsAlerted. commit writes synchronously.
        activity.markSmsAlerted();

        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(activity).edit();
        editor.putBoolean("pref_fetion_sms_alerted", true);
        editor.commit();
    }
}
