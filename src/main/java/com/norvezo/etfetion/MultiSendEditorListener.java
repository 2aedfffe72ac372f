/*
 * Editor action handler for the multi-send message input that turns the Enter key into sending the
 * messages.
 */
package com.norvezo.etfetion;

import android.view.KeyEvent;
import android.widget.TextView;

final class MultiSendEditorListener implements TextView.OnEditorActionListener {
    final MultiSendActivity activity;

    MultiSendEditorListener(MultiSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter comes as a key down and a key up; both are consumed, only the down sends.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                activity.sendMessages();
            return true;
        }
        // Actions without a key event, or with another key, return false so the default editor
        // handling runs.
        return false;
    }

}
