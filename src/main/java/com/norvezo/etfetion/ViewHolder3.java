package com.norvezo.etfetion;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a row's child views on its tag so recycled rows skip findViewById.
 */
final class ViewHolder3 {
    final MessageAdapter adapter;

    ViewHolder3(MessageAdapter messageAdapter) {
        adapter = messageAdapter;
    }

    ImageView otherAvatar;
    ImageView myAvatar;
    TextView timeView;
    TextView bodyView;
    CheckBox checkBox;
    View unreadBadge;
    View bubbleLayer;
}
