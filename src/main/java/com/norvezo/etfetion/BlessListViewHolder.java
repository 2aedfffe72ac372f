/*
 * A plain holder: the adapter fills title, and the holder keeps a reference back to that adapter.
 */
package com.norvezo.etfetion;

import android.widget.TextView;

/**
 * Holds the status TextView of a recycled BlessListAdapter row.
 */
final class BlessListViewHolder {
    TextView title;
    final BlessListAdapter adapter;

    BlessListViewHolder(BlessListAdapter adapter) {
        this.adapter = adapter;
    }
}
