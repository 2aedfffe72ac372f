/*
 * Selection callback that resets the unread state for the selected text, passing false, then
 * removes the current page.
 */
package com.norvezo.etfetion;

final class NewMessageCallback implements SelectionCallback {
    final NewMessageActivity activity;

    NewMessageCallback(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelected(String text) {
        activity.utils.resetUnread(text, false);
        activity.removeCurrentPage();
    }
}
