/*
 * Carries an update notice's title, message and URL; MainHandler reads these fields to build the
 * update dialog.
 */
package com.norvezo.etfetion;

import java.io.Serializable;

final class UpdateInfo implements Serializable {
    final MainActivity activity;

    String title;
    String message;
    String url;

    public UpdateInfo(MainActivity activity, String title, String message, String url) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.url = url;
    }
}
