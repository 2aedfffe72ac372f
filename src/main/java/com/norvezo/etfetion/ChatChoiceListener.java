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
        // A which of -1 uses the buddy's own number. Other indexes go to access$3400, and its
        // failures are ignored. The dialog's own which argument is unused.
        if (this.which == -1) {
            ChatActivity.access$3500(activity, activity.buddy.getNumber());
        } else {
            try {
                ChatActivity.access$3400(activity, this.which);
            } catch (Exception ex) {
                // ignore
            }
        }
    }
}
