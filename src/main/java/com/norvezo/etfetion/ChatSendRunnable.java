package com.norvezo.etfetion;

/**
 * Same call as ChatTextRunnable: text goes to insertText when run.
 */
final class ChatSendRunnable implements Runnable {
    final ChatActivity activity;
    private final String text;

    ChatSendRunnable(ChatActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        activity.insertText(text);
    }
}
