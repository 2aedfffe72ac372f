/*
 * Background thread that fetches one page of messages for the activity's category and caches each
 * one in the local smslist table. It then hands the page to the UI thread, where it is appended,
 * or replaces the list on a refresh. Finally it tells the handler to set the footer, refresh the
 * summary and close the progress dialog. With refresh true it starts over from offset 0.
 */
package com.norvezo.etfetion;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.norvezo.etfetion.db.SmsDatabaseHelper;
import com.norvezo.etfetion.sms.SmsApi;
import com.norvezo.etfetion.sms.SmsBody;
import com.norvezo.etfetion.util.StringUtils;

import java.util.List;

final class BlessListLoader extends Thread {
    final BlessListActivity activity;
    private final boolean refresh;

    BlessListLoader(BlessListActivity activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        // The current item count is the offset, which requests the page after the items already
        // shown. A refresh starts again from the first page.
        final List items = SmsApi.fetchMessages(activity.category.getId(),
                refresh ? 0 : activity.items.size());
        final int categoryId = activity.category.getId();
        // An empty page writes nothing to the database.
        if (!StringUtils.isListEmpty(items)) {
            // 保存到本地数据库
            SQLiteDatabase db = new SmsDatabaseHelper(activity)
                    .getWritableDatabase();
            for (SmsBody bless : (List<SmsBody>) items) {
                // Deleting the row with the same bid and cid before inserting keeps one cached
                // copy per message and category instead of duplicates.
                db.delete("smslist", "bid=? and cid=?", new String[] {
                        String.valueOf(bless.getId()),
                        String.valueOf(categoryId) });
                ContentValues values = new ContentValues();
                values.put("bid", Integer.valueOf(bless.getId()));
                values.put("bbody", bless.getBody());
                values.put("cid", Integer.valueOf(categoryId));
                db.insert("smslist", null, values);
            }
            try {
                db.close();
            } catch (Exception e) {
            }
        }
        // The list shown is changed on the UI thread only, together with its notice.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (refresh) {
                    // The clear and the addAll run in the same UI-thread task, so the adapter
                    // never sees a half-replaced list.
                    activity.items.clear();
                }
                activity.items.addAll(items);
                activity.adapter.notifyDataSetChanged();
            }
        });

        // A page of 1 to 14 items counts as the last one, and message 5 removes the footer. A page
        // of 15 or more, or an empty page, sends 6 to show the load-more button. For example, 8
        // items send 5 and 0 items send 6.
        if (items.size() > 0 && items.size() < 15) {
            activity.handler
                    .sendEmptyMessage(5);
        } else {
            activity.handler
                    .sendEmptyMessage(6);
        }
        // Message 2 refreshes the summary count and 4 dismisses the progress dialog.
        activity.handler.sendEmptyMessage(2);
        activity.handler
                .sendEmptyMessage(4);
    }
}
