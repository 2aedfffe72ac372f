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
    private int selectedIndex;

    public StatusAdapter(MainActivity activity, Context context, int selectedIndex) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final int getCount() {
        return 5;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(2130903091, null);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        CheckedTextView text = (CheckedTextView) convertView.findViewById(R.id.text);
        if (selectedIndex == position) {
            text.setChecked(true);
        }
        switch (position) {
        case 0:
            icon.setImageResource(2130837690);
            text.setText("在线");
            break;
        case 1:
            icon.setImageResource(2130837688);
            text.setText("离开");
            break;
        case 2:
            icon.setImageResource(2130837686);
            text.setText("忙碌");
            break;
        case 3:
            icon.setImageResource(2130837687);
            text.setText("隐身");
            break;
        default:
            icon.setImageResource(2130837689);
            text.setText("离线");
            break;
        }
        return convertView;
    }

}
