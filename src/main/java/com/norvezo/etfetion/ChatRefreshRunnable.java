/*
 * When the adapter has a reset pending, it clears the flag, redraws the list, and resets and
 * reschedules the refresh. With no adapter or no pending reset it does nothing.
 */
package com.norvezo.etfetion;

final class ChatRefreshRunnable implements Runnable {
    final ChatActivity activity;

    ChatRefreshRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.adapter != null && activity.adapter.getPendingReset()) {
            activity.adapter.clearPendingReset();
            activity.adapter.notifyDataSetChanged();
            activity.resetRefresh();
            activity.scheduleRefresh();
        }
    }
}
