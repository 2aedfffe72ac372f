/*
 * Broadcast receiver for MainActivity that dispatches on the int extra "a" and updates the
 * activity's shared fields and views. Depending on the case it refreshes the buddy list, shows
 * captcha or password dialogs, applies a new login status, shows multi-send results, schedules a
 * delayed refresh through the activity's handler, merges buddy details from JSON, or raises a
 * new-message notification. Every broadcast first dismisses the progress dialog, and nothing
 * happens once the activity's utils is null.
 */
package com.norvezo.etfetion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvezo.chat.LoginStatus;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MainActivityReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainActivityReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // utils being null means the activity cannot show dialogs or toasts, so the broadcast is
        // dropped whole.
        if (activity.utils != null) {
            // Dismissed before the dispatch, so any broadcast, even an unhandled "a" value, ends a
            // pending progress dialog.
            activity.dismissProgressDialog();
            switch (intent.getIntExtra("a", 0)) {
            case 1:
                // Refreshes only when a user session is loaded.
                if (activity.user != null) {
                    activity.refreshList();
                }
                break;
            case 3:
                // The code defaults to 421 when the extra is missing and is passed on unchanged to
                // the captcha dialog.
                int imageReturnCode = intent.getIntExtra("code", 421);
                String imagePid = intent.getStringExtra("pid");
                String imageAlg = intent.getStringExtra("alg");
                byte[] imageData = intent.getByteArrayExtra("data");
                // The dialog is shown only with a non-blank pid and alg and non-empty image bytes;
                // otherwise the broadcast is ignored.
                if (!StringUtils.anyBlank(imagePid, imageAlg) && imageData != null && imageData.length != 0) {
                    activity.utils.showCaptchaDialog("com.norvezo.etfetion.service2main", imageReturnCode,
                            imagePid, imageAlg, imageData);
                }
                break;
            case 4:
                // Nested dispatch on the "action" extra: 6 reloads the session and shows the
                // account, the listed group refreshes the list, and 18 or 21 redraws the status
                // view with the unchanged current status.
                switch (intent.getIntExtra("action", 0)) {
                case 6:
                    activity.user = MainApplication.getInstance().getSession();
                    activity.showAccount(activity.user);
                    break;
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    activity.refreshList();
                    break;
                case 18:
                case 21:
                    activity.updateStatusView(activity.loginStatus);
                    break;
                default:
                    break;
                }
                break;
            case 5:
                // A missing status skips the whole case, including onlineState.
                LoginStatus status = (LoginStatus) intent.getSerializableExtra("status");
                if (status != null) {
                    // onlineState is stored before setLoginStatus, so the status change already
                    // sees the new "p" value.
                    activity.onlineState = intent.getIntExtra("p", 0);
                    activity.setLoginStatus(status);
                    // The password dialog appears only for PASSWORD_ERROR; the status view is
                    // redrawn in every case.
                    if (activity.loginStatus != LoginStatus.ONLINE && activity.loginStatus == LoginStatus.PASSWORD_ERROR) {
                        activity.utils.showPasswordDialog("com.norvezo.etfetion.service2main");
                    }
                    activity.updateStatusView(activity.loginStatus);
                    // The list is refreshed after a status change only while the application's
                    // busy flag is set.
                    if (MainApplication.getInstance().busy) {
                        activity.refreshList();
                    }
                }
                break;
            case 9:
                activity.showMultiSendResult(intent.getStringExtra("msg"));
                break;
            case 13:
                // Group "-2" missing: schedules handler message 5 after 500 ms; MainHandler
                // collapses repeated 5s into one refresh.
                if (activity.findGroupIndex("-2") == -1) {
                    activity.handler.sendEmptyMessageDelayed(5, 500L);
                }
                break;
            case 8:
                // "buddies" is a JSON array of objects with uri, n, i, m and p fields; entries
                // that are not objects or lack a uri are skipped.
                String buddiesJson = intent.getStringExtra("buddies");
                if (buddiesJson == null) {
                    break;
                }
                String nick = null;
                try {
                    JSONArray buddies = new JSONArray(buddiesJson);
                    int count = 0;
                    for (int i = 0; i < buddies.length(); i++) {
                        JSONObject buddy = buddies.optJSONObject(i);
                        if (buddy == null) {
                            continue;
                        }
                        String uri = buddy.optString("uri", null);
                        if (uri != null) {
                            // updateBuddy returns a name for each buddy it updated and null
                            // otherwise; only non-null results count.
                            String name = MainActivity.updateBuddy(uri, buddy.optString("n"), buddy.optString("i"),
                                    buddy.optString("m"), buddy.optString("p"));
                            if (name != null) {
                                // The first updated name is kept for the toast.
                                if (nick == null) {
                                    nick = name;
                                }
                                count++;
                            }
                        }
                    }
                    if (count > 0) {
                        // The list is redrawn whenever at least one buddy changed, even when the
                        // toast is throttled.
                        activity.adapter.notifyDataSetChanged();
                        long now = System.currentTimeMillis();
                        // At most one toast per 2000 ms; lastTime moves only when a toast is
                        // shown. Example: updates at 0, 1500 and 2500 ms toast at 0 and 2500.
                        if (now - activity.lastTime > 2000L) {
                            String notice = "正更新\"" + nick + "\"";
                            // With one buddy the toast names just that buddy; with more it also
                            // gives the count, for example the first name and 3.
                            if (count > 1) {
                                notice += "等" + count + "位";
                            }
                            notice += "好友的详细信息";
                            activity.utils.showToast(notice);
                            activity.lastTime = now;
                        }
                    }
                } catch (JSONException e) {
                }
                break;
            case 7:
                Buddy buddy = (Buddy) intent.getSerializableExtra("buddy");
                // id defaults to 0 and fetion to true when absent.
                long chatId = intent.getLongExtra("id", 0L);
                boolean fetion = intent.getBooleanExtra("fetion", true);
                String text = intent.getStringExtra("message");
                // The list is refreshed before the notification, which uses the activity's sound,
                // profile and LED settings.
                activity.refreshList();
                activity.utils.notifyMessage(buddy, chatId, text, fetion, activity.receiveSmsWay,
                        activity.notificationTone, activity.notificationProfile, activity.ledAlert);
                break;
            case 14:
                activity.refreshList();
                break;
            default:
                break;
            }
        }
    }
}
