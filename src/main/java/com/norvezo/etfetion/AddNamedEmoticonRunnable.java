/*
 * Inserts an emoticon's code at the current selection of the new-message input through a static
 * helper on NewMessageActivity, then shows a toast naming the emoticon.
 */
package com.norvezo.etfetion;

final class AddNamedEmoticonRunnable implements Runnable {
    final NewMessageActivity activity;

    private final String code, emoticon;

    AddNamedEmoticonRunnable(NewMessageActivity activity, String code, String emoticon) {
        this.activity = activity;
        this.code = code;
        this.emoticon = emoticon;
    }

    @Override
    public final void run() {
        NewMessageActivity.insertAtSelection(activity, code);
        activity.utils.showToast("添加表情“" + emoticon + "“");
    }
}
