/*
 * Holds the owning MessageAdapter and one message row's child views. Only the adapter is set on
 * construction; the view fields stay null until something else assigns them.
 */
package com.norvezo.etfetion;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a row's child views on its tag so recycled rows skip findViewById.
 */
final class MessageViewHolder {
    final MessageAdapter adapter;

    MessageViewHolder(MessageAdapter messageAdapter) {
        adapter = messageAdapter;
    }

    ImageView otherAvatar;
    ImageView myAvatar;
    TextView timeView;
    TextView bodyView;
    CheckBox checkBox;
    View dateRow;
    View bubbleLayer;
}
