package com.norvezo.etfetion;

final class ChatRefreshRunnable implements Runnable {
    final ChatActivity activity;

    ChatRefreshRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Reschedules only after applying updates. With nothing pending, the loop stops until
        // something schedules it again.
        if (activity.adapter != null && activity.adapter.hasUpdates()) {
            activity.adapter.applyUpdates();
            activity.adapter.notifyDataSetChanged();
            ChatActivity.access$800(activity);
            activity.scheduleRefresh();
        }
    }
}
