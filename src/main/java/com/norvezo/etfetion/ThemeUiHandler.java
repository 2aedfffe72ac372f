/*
 * UI-thread side of the theme screen, applying what ThemeHandler produces and managing the
 * progress dialog kept in activity.progressDialog. Code 5 loads the theme list and then asks the
 * worker to load thumbnails. Codes 6 to 8 redraw the list, set the window background and apply a
 * theme. Codes that are not handled are ignored.
 */
package com.norvezo.etfetion;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norvezo.etfetion.util.StringUtils;

import java.util.List;

final class ThemeUiHandler extends Handler {
    final ThemeActivity activity;

    ThemeUiHandler(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 2: {
            // Toast
            String text = (String) msg.obj;
            // Null or blank text shows no toast.
            if (!StringUtils.isBlank(text))
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            break;
        }
        case 3:
            try {
                // Opens an indeterminate, cancelable dialog with an empty title. Any exception is
                // ignored, and progressDialog keeps its earlier value.
                activity.progressDialog = ProgressDialog.show(activity, "",
                        "加载中，请稍候...", true, true);
            } catch (Exception ex) {
                // ignore
            }
            break;
        case 4:
            if (activity.progressDialog != null) {
                // 关闭窗口
                try {
                    activity.progressDialog.dismiss();
                } catch (Exception ex) {
                }
                // The field is cleared even when dismiss throws, so a repeated 4 does nothing.
                activity.progressDialog = null;
            }
            break;
        case 5:
            // 数据获取
            if (msg.obj != null && msg.obj instanceof List) {
                List list = (List) msg.obj;
                activity.loadDefaultThemes();
                activity.themes.addAll(list);
                activity.adapter.notifyDataSetChanged();
                // Thumbnails are requested only after the list is in place, so the worker sees
                // every theme.
                activity.workerHandler
                        .sendEmptyMessage(4);
            } else {
                ThemeActivity.showTryLater(activity);
            }
            break;
        case 8: {
            ChatTheme theme = (ChatTheme) msg.obj;
            if (theme != null)
                ThemeActivity.applyThemeOn(activity, theme);
            break;
        }
        case 7: {
            Drawable drawable = (Drawable) msg.obj;
            if (drawable != null)
                activity.getWindow().setBackgroundDrawable(drawable);
            break;
        }
        case 6:
            // 更新状态
            activity.adapter.notifyDataSetChanged();
            break;
        }
    }
}
