package com.norvezo.etfetion;

final class AddEmoticonRunnable implements Runnable {
    final MultiSendActivity activity;

    private final String uri, emoticon;

    AddEmoticonRunnable(MultiSendActivity activity, String uri, String emoticon) {
        this.activity = activity;
        this.uri = uri;
        this.emoticon = emoticon;
    }

    @Override
    public final void run() {
        activity.insertAtCursor(uri);
        activity.connectionHelper.showToast("添加表情“" + emoticon + "“");
    }
}
