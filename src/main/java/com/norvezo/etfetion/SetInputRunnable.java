package com.norvezo.etfetion;

import android.view.View;

/**
 * Puts the given text into the new-message input, then replies from the page currently shown, if
 * that page carries a BuddyTag.
 */
final class SetInputRunnable implements Runnable {
    final NewMessageActivity activity;

    private final String text;

    SetInputRunnable(NewMessageActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        // The text is set first because the reply reads it from the input.
        activity.inputField.setText(text);
        View view = activity.flipper.getCurrentView();
        if (view != null) {
            BuddyTag holder = (BuddyTag) view.getTag();
            if (holder != null) {
                NewMessageActivity.replyFromPage(activity, holder);
            }
        }
    }
}
