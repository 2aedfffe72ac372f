/*
 * Runs the theme screen's slow work, network fetches, downloads and image encoding, on the looper
 * it is given. It passes the results to the activity's uiHandler, which is the one that changes
 * views. Message 5 from this class makes uiHandler send 4 back here, so a list load continues with
 * loading thumbnails.
 */
package com.norvezo.etfetion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvezo.client.status.HttpClient;
import com.norvezo.etfetion.util.ImageFileUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Worker-looper handler. 1 fetches the list and posts ui 5. 2 applies the selected theme and posts
 * ui 8. 3 loads the image at the URL in msg.obj and posts ui 7. 4 calls loadThumbnails. Any exception
 * goes to showTryLater.
 */
final class ThemeHandler extends Handler {
    final ThemeActivity activity;

    /**
     * The looper decides which thread runs handleMessage. The network calls below need it to be a
     * background thread, because Android rejects network use on the main thread.
     */
    public ThemeHandler(ThemeActivity context, Looper looper) {
        super(looper);
        this.activity = context;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Every code except 4 is wrapped by showProgress before and dismissProgress after, even when the
        // work throws.
        if (msg.what != 4)
            ThemeActivity.showProgress(activity);
        try {
            switch (msg.what) {
            case 1:
                // 获取网络
                List themes = ChatTheme.fetchThemes();
                activity.uiHandler
                        .obtainMessage(5, themes)
                        .sendToTarget();
                break;
            case 2:
                ChatTheme selected = activity.getSelectedTheme();
                // A null selection, or a built-in theme whose thumb is a resource id, needs no
                // files, and nothing is sent to the UI.
                if (selected != null && !selected.thumbIsResId) {
                    // The cached portrait and landscape images (keys 1 and 2) are re-encoded as
                    // JPEG at quality 100 and saved as the current backgrounds. A missing image is
                    // skipped, and message 8 is sent regardless.
                    if (selected.local) {
                        Bitmap portrait = ImageFileUtils.loadBitmapByName(
                                activity, selected.getThumbKey(1));
                        Bitmap landscape = ImageFileUtils.loadBitmapByName(
                                activity, selected.getThumbKey(2));
                        if (portrait != null) {
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            portrait.compress(Bitmap.CompressFormat.JPEG, 100,
                                    buffer);
                            ImageFileUtils.saveBackground(activity,
                                    buffer.toByteArray(), true);
                            // recycle frees the bitmap's pixels once they are encoded; the bitmap
                            // must not be drawn afterwards.
                            portrait.recycle();
                        }
                        if (landscape != null) {
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            landscape.compress(Bitmap.CompressFormat.JPEG, 100,
                                    buffer);
                            ImageFileUtils.saveBackground(activity,
                                    buffer.toByteArray(), false);
                            landscape.recycle();
                        }
                        activity.uiHandler.obtainMessage(8,
                                selected).sendToTarget();
                    } else {
                        String rootDir = activity.getFilesDir().getAbsolutePath();
                        // fsj passes to downloadFile whether isCmwapProxy reports a cmwap proxy.
                        final boolean fsj = FetionUtils.isCmwapProxy(activity);
                        // Downloads run in the order portrait, landscape, thumbnail, each only
                        // after the previous one succeeded. The first failure skips the rest and
                        // shows try-later instead of applying the theme.
                        boolean downloaded = HttpClient.downloadFile(
                                selected.portraitBackground, rootDir,
                                "bgportrait", fsj);
                        if (downloaded) {
                            downloaded = HttpClient.downloadFile(
                                    selected.landscapeBackground, rootDir,
                                    "bglandscape", fsj);
                        }
                        if (downloaded) {
                            downloaded = HttpClient.downloadFile(
                                    selected.thumb, rootDir,
                                    selected.getThumbKey(0), fsj);
                        }
                        // Copies the downloaded backgrounds to the theme's keys 1 and 2, so they
                        // can later be found by getThumbKey, as the local branch does.
                        if (downloaded) {
                            ImageFileUtils.copyFile(activity,
                                    "bgportrait",
                                    selected.getThumbKey(1));
                            ImageFileUtils.copyFile(activity,
                                    "bglandscape",
                                    selected.getThumbKey(2));
                            activity.uiHandler.obtainMessage(8,
                                    selected).sendToTarget();
                        } else {
                            ThemeActivity.showTryLater(activity);
                        }
                    }
                }
                break;
            case 3:
                // 获取网络图片
                final String imageUrl = (String) msg.obj;
                if (imageUrl != null) {
                    // A null response shows try-later.
                    final byte[] imageData = HttpClient.fetchBytes(imageUrl);
                    if (imageData != null) {
                        Bitmap pic = BitmapFactory.decodeByteArray(imageData,
                                0, imageData.length);
                        BitmapDrawable drawable = new BitmapDrawable(pic);
                        activity.uiHandler.obtainMessage(7,
                                drawable).sendToTarget();
                    } else {
                        ThemeActivity.showTryLater(activity);
                    }
                }
                break;
            case 4:
                ThemeActivity.loadThumbnails(activity);
                break;
            }
        } catch (Exception e) {
            ThemeActivity.showTryLater(activity);
        }

        if (msg.what != 4)
            ThemeActivity.dismissProgress(activity);
        // The base Handler.handleMessage does nothing.
        super.handleMessage(msg);
    }
}
