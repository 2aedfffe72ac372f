/*
 * Selects the list row at the position given at construction. It touches views, so it has to run
 * on the UI thread.
 */
package com.norvezo.etfetion;

final class ChatSelectRunnable implements Runnable {
    final ChatActivity activity;
    private final int position;

    ChatSelectRunnable(ChatActivity activity, int position) {
        this.activity = activity;
        this.position = position;

    }

    @Override
    public final void run() {
        activity.listView.setSelection(position);
    }
}
