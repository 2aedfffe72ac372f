/*
 * Inserts an emoticon's code at the cursor of the multi-send message input, then shows a toast
 * naming the emoticon that was added.
 */
package com.norvezo.etfetion;

final class AddEmoticonRunnable implements Runnable {
    final MultiSendActivity activity;

    private final String code, emoticon;

    AddEmoticonRunnable(MultiSendActivity activity, String code, String emoticon) {
        this.activity = activity;
        this.code = code;
        this.emoticon = emoticon;
    }

    @Override
    public final void run() {
        // The code is what goes into the text; the emoticon name only appears in the toast.
        activity.insertAtCursor(code);
        activity.utils.showToast("添加表情“" + emoticon + "“");
    }
}
