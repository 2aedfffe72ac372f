package com.norvezo.etfetion;

final class AddRecipientRunnable implements Runnable {
    final MultiSendActivity activity;

    private final String uri;

    AddRecipientRunnable(MultiSendActivity activity, String uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        activity.insertAtCursor(uri);
    }
}
