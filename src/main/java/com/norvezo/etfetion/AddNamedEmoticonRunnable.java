package com.norvezo.etfetion;

final class AddNamedEmoticonRunnable implements Runnable {
    final NewMessageActivity activity;

    private final String uri, emoticon;

    AddNamedEmoticonRunnable(NewMessageActivity activity, String uri, String emoticon) {
        this.activity = activity;
        this.uri = uri;
        this.emoticon = emoticon;
    }

    @Override
    public final void run() {
        NewMessageActivity.insertAtSelection(activity, uri);
        activity.sender.showToast("添加表情“" + emoticon + "“");
    }
}
