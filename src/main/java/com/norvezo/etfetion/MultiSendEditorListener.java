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
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            activity.sendMessages();
            return true;
        }
        return false;
    }

}
