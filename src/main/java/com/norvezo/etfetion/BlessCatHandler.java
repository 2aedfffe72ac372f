/*
 * Drives the blessing-category screen from queued messages. Code 4 redraws the list and updates
 * the count label, and 1 shows a long toast when its string is not null. Code 5 shows a progress
 * dialog with the given text, 6 dismisses it, and any other code does nothing.
 */
package com.norvezo.etfetion;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class BlessCatHandler extends Handler {
    final BlessCatActivity activity;

    BlessCatHandler(BlessCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 4: {
            activity.adapter.notifyDataSetChanged();
            // The label wraps the adapter count, so 12 categories read 共12个分类.
            activity.countView.setText(new StringBuilder("共")
                    .append(activity.adapter.getCount()).append("个分类")
                    .toString());
            break;
        }
        case 1: {
            String text = (String) msg.obj;
            if (text != null)
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            break;
        }
        case 5: {
            String message = (String) msg.obj;
            activity.showProgressDialog(message);
            break;
        }
        case 6: {
            activity.dismissProgressDialog();
            break;
        }
        }
    }
}
