package com.norvezo.etfetion;

import android.content.DialogInterface;

import com.norvezo.etfetion.message.ChatMessage;

import java.util.List;

final class ChatDeleteListener implements DialogInterface.OnClickListener {
    private final List list;
    final ChatActivity activity;

    ChatDeleteListener(ChatActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Each selected message is deleted from storage by its remote id using saveWay, then
        // removed from messages.
        for (Object element : this.list) {
            ChatMessage m = (ChatMessage) element;
            FetionUtils.deleteSms(activity, activity.saveWay, m.getRemoteId());
            activity.messages.remove(element);
        }
        // Fewer than 10 left: the list is emptied and loadMore reloads the newest page instead of
        // keeping the short remainder.
        if (activity.messages.size() < 10) {
            activity.messages.clear();
            activity.loadMore(false);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
