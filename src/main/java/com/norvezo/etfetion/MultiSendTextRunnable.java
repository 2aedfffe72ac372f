/*
 * Runnable that, when run, inserts its stored text at the cursor of the MultiSendActivity it was
 * built with.
 */
package com.norvezo.etfetion;

final class MultiSendTextRunnable implements Runnable {
    final MultiSendActivity activity;

    private final String text;

    MultiSendTextRunnable(MultiSendActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        activity.insertAtCursor(text);
    }
}
