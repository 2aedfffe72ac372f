/*
 * Character-counter watcher for the multi-send message input. It shows the counter text, replaces
 * the input with the processed content when one is given, and fires a one-time service broadcast
 * as soon as the input first holds text while preLogin is set.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;

final class MultiSendTextUpdater extends SmsCounterWatcher {
    final MultiSendActivity activity;

    MultiSendTextUpdater(MultiSendActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void onCounterChanged(String text, SpannableString content) {
        activity.countView.setText(text);
        if (content != null) {
            activity.messageInput.setText(content);
            // Setting the text moves the cursor, so it is put back at the end of the new content.
            activity.messageInput.setSelection(activity.messageInput.getText().toString().length());
        }
        // One-shot: the broadcast goes to any2service with callback service2chat, "a" 4 and "s"
        // true; clearing preLogin afterwards keeps it from being sent again.
        if (activity.preLogin && activity.messageInput.getText().length() > 0) {
            Intent intent = new Intent();
            intent.setAction("com.norvezo.etfetion.any2service");
            intent.putExtra("cb", "com.norvezo.etfetion.service2chat");
            intent.putExtra("a", 4);
            intent.putExtra("s", true);
            activity.sendBroadcast(intent);
            activity.preLogin = false;
        }
    }
}
