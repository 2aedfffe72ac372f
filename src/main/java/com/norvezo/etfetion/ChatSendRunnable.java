package com.norvezo.etfetion;

/**
 * Same call as ChatTextRunnable: text goes to access$4300 when run.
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
        ChatActivity.access$4300(activity, text);
    }
}
