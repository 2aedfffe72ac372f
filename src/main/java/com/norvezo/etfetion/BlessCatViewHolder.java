/*
 * Holds an avatar ImageView plus name and count TextViews for a BlessCatAdapter row, with a
 * reference back to the adapter.
 */
package com.norvezo.etfetion;

import android.widget.ImageView;
import android.widget.TextView;

final class BlessCatViewHolder {
    final BlessCatAdapter owner;

    ImageView avatarView;
    TextView nameView, countView;

    BlessCatViewHolder(BlessCatAdapter owner) {
        this.owner = owner;
    }
}
