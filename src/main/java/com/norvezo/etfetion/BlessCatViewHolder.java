package com.norvezo.etfetion;

import android.widget.ImageView;
import android.widget.TextView;

final class BlessCatViewHolder {
    final BlessCatAdapter owner;

    ImageView avatarView;
    TextView nameView, timeView;

    BlessCatViewHolder(BlessCatAdapter owner) {
        this.owner = owner;
    }
}
