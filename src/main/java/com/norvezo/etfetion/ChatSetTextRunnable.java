/*
 * Puts the stored text into the chat input and then calls sendMessage, so the send runs only once
 * the input holds that text.
 */
package com.norvezo.etfetion;

final class ChatSetTextRunnable implements Runnable {
    final ChatActivity activity;
    private final String text;

    ChatSetTextRunnable(ChatActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        activity.inputText.setText(text);
        activity.sendMessage();
    }
}
