/*
 * Applies background results to the blessing-list screen: toasts, the list and its summary, the
 * progress dialog and the load-more footer. After each fetch, BlessListLoader sends 5 or 6 first,
 * then 2, then 4. Codes that are not handled are ignored.
 */
package com.norvezo.etfetion;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

final class BlessListHandler extends Handler {
    final BlessListActivity activity;

    BlessListHandler(BlessListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            // Toast消息
            String text = (String) msg.obj;
            if (text != null)
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            break;
        }
        case 2:
            activity.adapter.notifyDataSetChanged();
            // The summary is rewritten only when the adapter holds more rows than
            // category.getCount(); otherwise the earlier text stays. For example, 20 rows against
            // a category count of 15 read 共20条信息.
            if (activity.adapter.getCount() > activity.category.getCount()) {
                activity.summaryView.setText(new StringBuilder("共")
                        .append(activity.adapter.getCount()).append("条信息")
                        .toString());
            }
            break;
        case 4:
            activity.dismissProgressDialog();
            break;
        case 3:
            String text = (String) msg.obj;
            activity.showProgressDialog(text);
            break;
        case 5:
            // 隐藏列表尾数据
            try {
                // Any exception from removing the footer is ignored, and the list stays as it was.
                activity.listView.removeFooterView(activity.loadMoreButton);
            } catch (Exception e) {
            }
            break;
        case 6:
            // 显示列表尾数据
            try {
                // Makes the button visible again; any exception is ignored.
                activity.loadMoreButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
            break;
        }
    }
}
