/*
 * Puts the given text into the multi-send message input and then sends at once, so sendMessages
 * reads the new text.
 */
package com.norvezo.etfetion;

final class SetTextRunnable implements Runnable {
    final MultiSendActivity activity;

    private final String text;

    SetTextRunnable(MultiSendActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        activity.messageInput.setText(text);
        activity.sendMessages();
    }
}
