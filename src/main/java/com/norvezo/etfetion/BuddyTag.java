/*
 * Tag object read from the flipper's current page view, pairing a Buddy with a timestamp so a
 * reply can find its target.
 */
package com.norvezo.etfetion;

import com.norvezo.etfetion.model.Buddy;

final class BuddyTag {
    final NewMessageActivity activity;

    Buddy buddy;
    long timestamp;

    public BuddyTag(NewMessageActivity activity, Buddy buddy, long timestamp) {
        this.activity = activity;
        this.buddy = buddy;
        this.timestamp = timestamp;
    }
}
