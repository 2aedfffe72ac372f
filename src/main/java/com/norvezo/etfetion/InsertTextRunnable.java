/*
 * Runnable that, when run, passes its stored text and the NewMessageActivity it was built with to
 * NewMessageActivity.insertAtSelection.
 */
package com.norvezo.etfetion;

final class InsertTextRunnable implements Runnable {
    final NewMessageActivity activity;

    private final String text;

    InsertTextRunnable(NewMessageActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        NewMessageActivity.insertAtSelection(activity, text);
    }
}
