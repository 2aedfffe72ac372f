package com.norvezo.etfetion;

import android.app.AlertDialog;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text inside a dialog. It calls showSmsDifferenceDialog, then dismisses the dialog that holds it.
 */
final class DialogLinkSpan extends ClickableSpan {
    private final AlertDialog dialog;
    final ChatActivity activity;

    DialogLinkSpan(ChatActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        activity.showSmsDifferenceDialog();
        dialog.dismiss();
    }
}
