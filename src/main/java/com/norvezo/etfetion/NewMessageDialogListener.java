/*
 * Click handler for the new-message insert menu that maps the chosen item index to one of
 * NewMessageActivity's static helpers, then dismisses the dialog.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;

final class NewMessageDialogListener implements DialogInterface.OnClickListener {
    final NewMessageActivity activity;

    NewMessageDialogListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        switch (item) {
        // Items 0 and 1 both open SmileyActivity with the index as "t"; the result comes back
        // under request code 1.
        case 0:
        case 1:
            Intent intent = new Intent(activity, SmileyActivity.class);
            intent.putExtra("t", item);
            activity.startActivityForResult(intent, 1);
            break;
        case 2:
            NewMessageActivity.pickContacts(activity);
            break;
        case 3:
            NewMessageActivity.pickCommonPhrase(activity);
            break;
        case 4:
            NewMessageActivity.pickBlessing(activity);
            break;
        // Any index above 4 opens the long-text editor.
        default:
            NewMessageActivity.openLongText(activity);
            break;
        }
        // Dismissed after every choice, once the chosen action has been started.
        dialog.dismiss();
    }
}
