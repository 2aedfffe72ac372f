/*
 * Feeds the activity's items list to a list view, reading it on every call rather than keeping a
 * copy. Each row is one TextView showing the item's own position, a dot and its body, in the
 * activity's center color and size. Rows are reused through a holder stored in the view's tag.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvezo.etfetion.sms.SmsBody;

final class BlessListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    final BlessListActivity activity;

    public BlessListAdapter(BlessListActivity activity, Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        // The count comes straight from activity.items, so whoever changes that list must call
        // notifyDataSetChanged, as BlessListLoader does on the UI thread.
        return activity.items.size();
    }

    public final SmsBody getBlessAt(int position) {
        // Every element must be an SmsBody, or the cast throws ClassCastException.
        return (SmsBody) activity.items.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getBlessAt(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final SmsBody bless = getBlessAt(position);
        BlessListViewHolder holderView = null;
        // Color and size are set only when a row is first inflated, so reused rows keep the style
        // they were built with.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_status, null);
            holderView = new BlessListViewHolder(this);
            holderView.title = (TextView) convertView.findViewById(R.id.status);
            holderView.title.setTextColor(activity.centerColor);
            holderView.title.setTextSize(activity.centerSize);
            convertView.setTag(holderView);
        } else {
            holderView = (BlessListViewHolder) convertView.getTag();
        }
        // The number comes from SmsBody.getPosition, not from the adapter index: position 3 with
        // body 新年快乐 shows 3.新年快乐.
        holderView.title.setText(new StringBuilder(String.valueOf(bless
                .getPosition())).append(".").append(bless.getBody()).toString());
        return convertView;
    }
}
