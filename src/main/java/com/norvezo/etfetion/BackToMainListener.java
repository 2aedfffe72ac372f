/*
 * Click handler that starts MainActivity and then finishes the current NewMessageActivity, so the
 * new-message screen does not stay on the back stack.
 */
package com.norvezo.etfetion;

import android.content.Intent;
import android.view.View;

final class BackToMainListener implements View.OnClickListener {
    final NewMessageActivity activity;

    BackToMainListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
