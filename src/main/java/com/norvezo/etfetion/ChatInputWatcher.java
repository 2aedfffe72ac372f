/*
 * Turns counter updates from SmsCounterWatcher into chat UI changes. The length/350 text goes into
 * the hint view, converted emoticon spans replace the input, and the first non-empty input while
 * preLogin is on sends a broadcast to the service.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;

final class ChatInputWatcher extends SmsCounterWatcher {
    final ChatActivity activity;

    ChatInputWatcher(ChatActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void onCounterChanged(String text, SpannableString emoticons) {
        activity.hintText.setText(text);
        if (emoticons != null) {
            // Replacing the text fires onTextChanged again. The parent then sees the same string
            // as lastText and returns at once, so this does not loop.
            activity.inputText.setText(emoticons);
            // setText puts the cursor back at the start, so it is moved to the end of the new
            // text.
            activity.inputText.setSelection(activity.inputText.getText()
                    .toString().length());
        }
        // With preLogin and a non-empty input, broadcasts action 4 with a callback, but only if
        // the network check passes. disablePreLogin runs either way.
        if (activity.preLogin
                && activity.inputText.getText().length() > 0) {
            Intent intent = new Intent();
            intent.setAction("com.norvezo.etfetion.any2service");
            intent.putExtra(
                    "cb",
                    "com.norvezo.etfetion.service2chat");
            intent.putExtra("a",
                    4);
            intent.putExtra("s", true);
            if (activity.utils.checkNetwork(activity.wifiOnly, false, false))
                activity.sendBroadcast(intent);
            activity.disablePreLogin();
        }
    }
}
