/*
 * Editor action handler for the new-message input that turns Enter into a reply to the buddy of
 * the page currently shown in the flipper.
 */
package com.norvezo.etfetion;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

final class NewMessageEditorListener implements TextView.OnEditorActionListener {
    final NewMessageActivity activity;

    NewMessageEditorListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter comes as a key down and a key up; both are consumed, only the down replies.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            View view = activity.flipper.getCurrentView();
            // Needs a current page; key-up events are still consumed below but do nothing.
            if (view != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                String number = activity.inputField.getText().toString();
                // Empty input never replies, so Enter on a blank field is just swallowed.
                if (number.length() != 0) {
                    // The page's BuddyTag names the buddy to reply to; pages without a tag are
                    // skipped.
                    BuddyTag holder = (BuddyTag) view.getTag();
                    if (holder != null) {
                        NewMessageActivity.replyFromPage(activity, holder);
                    }
                }
            }
            return true;
        }
        // Actions without a key event, or with another key, return false so the default editor
        // handling runs.
        return false;
    }

}
