package com.norvezo.etfetion;

import android.widget.TextView;

/**
 * Holds the status TextView of a recycled BlessListAdapter row.
 */
final class ViewHolder2 {
    TextView title;
    final BlessListAdapter adapter;

    ViewHolder2(BlessListAdapter adapter) {
        this.adapter = adapter;
    }
}
