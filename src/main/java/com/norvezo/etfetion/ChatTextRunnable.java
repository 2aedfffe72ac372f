package com.norvezo.etfetion;

/**
 * Passes text to insertText when run, on whichever thread runs it.
 */
final class ChatTextRunnable implements Runnable {
    final ChatActivity activity;
    private final String text;

    ChatTextRunnable(ChatActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        activity.insertText(text);
    }
}
