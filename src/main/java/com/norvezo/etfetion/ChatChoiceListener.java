package com.norvezo.etfetion;

import android.content.DialogInterface;

final class ChatChoiceListener implements
        DialogInterface.OnClickListener {
    private final int which;
    final ChatActivity activity;

    ChatChoiceListener(ChatActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A which of -1 deletes by the buddy's numbers. Other indexes go to deleteMessage, and its
        // failures are ignored. The dialog's own which argument is unused.
        if (this.which == -1) {
            activity.deleteMessages(activity.buddy.getNumbers());
        } else {
            try {
                activity.deleteMessage(this.which);
            } catch (Exception ex) {
                // ignore
            }
        }
    }
}
