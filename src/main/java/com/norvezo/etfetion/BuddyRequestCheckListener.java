/*
 * Shows the activity's allowContainer while the watched button is checked and sets it to GONE,
 * taking no layout space, while unchecked.
 */
package com.norvezo.etfetion;

import android.view.View;
import android.widget.CompoundButton;

final class BuddyRequestCheckListener implements
        CompoundButton.OnCheckedChangeListener {
    final BuddyRequestActivity activity;

    BuddyRequestCheckListener(BuddyRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button,
            boolean isChecked) {
        activity.allowContainer.setVisibility(isChecked ? View.VISIBLE
                : View.GONE);
    }
}
