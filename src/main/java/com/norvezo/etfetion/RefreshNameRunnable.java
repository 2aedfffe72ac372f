package com.norvezo.etfetion;

final class RefreshNameRunnable implements Runnable {
    final NewMessageActivity activity;

    private final String text;

    RefreshNameRunnable(NewMessageActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        NewMessageActivity.insertAtSelection(activity, text);
    }
}
