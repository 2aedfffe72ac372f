/*
 * Confirmation handler for deleting a theme. It removes the theme's three cached images (keys 0, 1
 * and 2 from getThumbKey) and deletes the stored theme through ThemeActivity.deleteTheme. It then
 * drops the theme from the shown list and redraws it.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;

import com.norvezo.etfetion.util.ImageFileUtils;

final class DeleteThemeListener implements DialogInterface.OnClickListener {
    private final ChatTheme theme;
    final ThemeActivity activity;

    DeleteThemeListener(ThemeActivity activity, ChatTheme chatTheme) {
        this.activity = activity;
        this.theme = chatTheme;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ImageFileUtils.removeFile(activity, theme.getThumbKey(0));
        ImageFileUtils.removeFile(activity, theme.getThumbKey(1));
        ImageFileUtils.removeFile(activity, theme.getThumbKey(2));

        ThemeActivity.deleteTheme(activity, theme);

        activity.themes.remove(theme);
        activity.adapter.notifyDataSetChanged();
    }
}
