/*
 * Handles the chat extras menu by item index. Items 0 and 1 open SmileyActivity with the index as
 * extra t and request code 1, and 2 to 4 open contacts, common phrases and blessings. Any other
 * index opens the long-text editor, and the dialog is dismissed after every choice.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;

final class ChatMenuListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;

    ChatMenuListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:
        case 1:
            Intent intent = new Intent(activity, SmileyActivity.class);
            intent.putExtra("t", which);
            activity.startActivityForResult(intent,
                    1);
            break;
        case 2:
            activity.openContacts();
            break;
        case 3:
            activity.openCommonPhrases();
            break;
        case 4:
            activity.openBlessings();
            break;
        default:
            activity.openLongText();
            break;
        }
        dialog.dismiss();
    }
}
