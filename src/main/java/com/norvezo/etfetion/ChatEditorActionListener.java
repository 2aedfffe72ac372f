package com.norvezo.etfetion;

import android.view.KeyEvent;
import android.widget.TextView;

final class ChatEditorActionListener implements
        TextView.OnEditorActionListener {
    final ChatActivity activity;

    ChatEditorActionListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textview, int actionId,
            KeyEvent e) {
        // Only a real Enter key event sends and consumes the action: it comes as a key down and a
        // key up, and only the down sends. Editor actions with a null event return false.
        if ((e != null) && (e.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (e.getAction() == KeyEvent.ACTION_DOWN)
                activity.sendMessage();
            return true;
        }
        return false;
    }
}
