package com.norvezo.etfetion;

final class SetNameRunnable implements Runnable {
    final NewMessageActivity activity;

    private final String text;

    SetNameRunnable(NewMessageActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        NewMessageActivity.insertAtSelection(activity, text);
    }
}
