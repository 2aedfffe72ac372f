/*
 * Shows the activity's themes list. Each row has the theme name in the adapter's current color and
 * size and, when one is available, an image: a drawable resource for built-in themes, otherwise
 * the decoded preview.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ThemeListAdapter extends BaseAdapter {
    private int textColor;
    private float textSize;
    private LayoutInflater inflater;
    final ThemeActivity activity;

    public ThemeListAdapter(ThemeActivity activity, Context context,
            int textColor, float textSize) {
        this.activity = activity;
        this.textColor = textColor;
        this.textSize = textSize;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the values; visible rows change once notifyDataSetChanged is called.
     */
    public final void setTextStyle(int textColor, float textSize) {
        this.textColor = textColor;
        this.textSize = textSize;
    }

    @Override
    public final int getCount() {
        return activity.themes.size();
    }

    public final ChatTheme getThemeAt(int position) {
        return (ChatTheme) activity.themes.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getThemeAt(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ChatTheme theme = getThemeAt(position);
        // A fresh row is inflated on every call and convertView is ignored, so each redraw uses
        // the current text style and image.
        View view = inflater.inflate(R.layout.buddy_list_item, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setTextColor(textColor);
        name.setTextSize(textSize);
        name.setText(theme.name);
        // A resource id takes precedence over a preview. A downloaded theme with no preview yet
        // keeps the layout's default image.
        if (theme.thumbIsResId || theme.preview != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.photo);
            if (theme.thumbIsResId) {
                // thumb must be numeric text here, or Integer.parseInt throws
                // NumberFormatException.
                imageView.setImageResource(Integer.parseInt(theme.thumb));
            } else {
                imageView.setImageBitmap(theme.preview);
            }
        }
        return view;
    }
}
