package com.norvezo.etfetion;

import android.content.DialogInterface;

final class ChatChoiceListener implements
        DialogInterface.OnClickListener {
    private final int position;
    final ChatActivity activity;

    ChatChoiceListener(ChatActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A position of -1 deletes by the buddy's numbers. Other indexes go to deleteMessage, and its
        // failures are ignored. The dialog's own which argument is unused.
        if (this.position == -1) {
            activity.deleteMessages(activity.buddy.getNumbers());
        } else {
            try {
                activity.deleteMessage(this.position);
            } catch (Exception ex) {
                // ignore
            }
        }
    }
}
