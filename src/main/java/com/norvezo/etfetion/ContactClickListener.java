/*
 * Click handler that opens the contact card for one buddy, passing the clicked view, the buddy's
 * number and its best display name to ContactHelper.showContactCard.
 */
package com.norvezo.etfetion;

import android.view.View;

import com.norvezo.etfetion.model.Buddy;

final class ContactClickListener implements View.OnClickListener {
    final NewMessageActivity activity;

    private final Buddy buddy;

    ContactClickListener(NewMessageActivity activity, Buddy buddy) {
        this.activity = activity;
        this.buddy = buddy;
    }

    @Override
    public final void onClick(View view) {
        ContactHelper.showContactCard(activity, view, buddy.getNumber(), buddy.getBestName());
    }
}
