/*
 * Character-counter watcher for the new-message input. It shows the counter text in the page
 * indicator, replaces the input with processed content when one is given, and sends a one-time
 * service broadcast when text first appears while preLogin is set.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;

final class NewMessageTextUpdater extends SmsCounterWatcher {
    final NewMessageActivity activity;

    NewMessageTextUpdater(NewMessageActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void onCounterChanged(String text, SpannableString content) {
        activity.pageIndicator.setText(text);
        if (content != null) {
            activity.inputField.setText(content);
            // Setting the text moves the cursor, so it is put back at the end of the new content.
            activity.inputField.setSelection(activity.inputField.getText().toString().length());
        }
        // One-shot: the broadcast goes to any2service with callback service2chat, "a" 4 and "s"
        // true; disablePreLogin then keeps it from repeating.
        if (activity.preLogin && activity.inputField.getText().length() > 0) {
            Intent intent = new Intent();
            intent.setAction("com.norvezo.etfetion.any2service");
            intent.putExtra("cb", "com.norvezo.etfetion.service2chat");
            intent.putExtra("a", 4);
            intent.putExtra("s", true);
            activity.sendBroadcast(intent);
            NewMessageActivity.disablePreLogin(activity);
        }
    }
}
