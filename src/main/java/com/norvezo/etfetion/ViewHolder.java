package com.norvezo.etfetion;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    final BlessCatAdapter owner;

    ImageView avatarView;
    TextView nameView, timeView;

    private ViewHolder(BlessCatAdapter owner) {
        this.owner = owner;
    }

    ViewHolder(BlessCatAdapter owner, byte unused) {
        this(owner);
    }
}
