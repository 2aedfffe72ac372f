/*
 * Click handler for the multi-send insert menu that maps the chosen item index to an action on
 * MultiSendActivity and then dismisses the dialog.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;
import android.content.Intent;

final class MultiSendDialogListener implements DialogInterface.OnClickListener {
    final MultiSendActivity activity;

    MultiSendDialogListener(MultiSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        switch (item) {
        // Items 0 and 1 both open SmileyActivity, passing the index as "t" and expecting the
        // result under request code 1.
        case 0:
        case 1:
            Intent intent = new Intent(activity, SmileyActivity.class);
            intent.putExtra("t", item);
            activity.startActivityForResult(intent, 1);
            break;
        case 2:
            activity.pickContacts();
            break;
        case 3:
            activity.pickCommonPhrase();
            break;
        case 4:
            activity.pickBlessing();
            break;
        default:
            // Any index above 4 opens the long-text editor.
            activity.openLongText();
            break;
        }
        // Dismissed after every choice, once the chosen action has been started.
        dialog.dismiss();
    }
}
