/*
 * Adapter for a fixed five-row status picker. Each row shows an icon and a label for online, away,
 * busy, hidden or offline, and the row at selectedIndex is checked. It has no backing data: the
 * row position alone decides what each row shows.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

final class StatusAdapter extends BaseAdapter {
    final MainActivity activity;
    private LayoutInflater inflater;
    /**
     * Position of the row to check; fixed when the adapter is built.
     */
    private int selectedIndex;

    public StatusAdapter(MainActivity activity, Context context, int selectedIndex) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final int getCount() {
        // Always five rows, matching the five branches in getView.
        return 5;
    }

    @Override
    public final Object getItem(int position) {
        // No item objects or ids; callers go by position.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, ignoring convertView, so a recycled row never
        // carries a stale checked mark; setChecked is never called with false.
        convertView = inflater.inflate(R.layout.statuslist, null);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        CheckedTextView text = (CheckedTextView) convertView.findViewById(R.id.text);
        if (selectedIndex == position) {
            text.setChecked(true);
        }
        switch (position) {
        case 0:
            icon.setImageResource(R.drawable.status_online);
            text.setText("在线");
            break;
        case 1:
            icon.setImageResource(R.drawable.status_away);
            text.setText("离开");
            break;
        case 2:
            icon.setImageResource(R.drawable.status_busy);
            text.setText("忙碌");
            break;
        case 3:
            icon.setImageResource(R.drawable.status_hidden);
            text.setText("隐身");
            break;
        // Position 4 and any higher index show offline.
        default:
            icon.setImageResource(R.drawable.status_offline);
            text.setText("离线");
            break;
        }
        return convertView;
    }

}
