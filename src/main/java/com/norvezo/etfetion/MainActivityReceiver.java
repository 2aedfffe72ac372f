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
        if (activity.serviceClient != null) {
            activity.parseReturnReceiverAction();
            switch (intent.getIntExtra("a", 0)) {
            case 1:
                if (activity.session != null) {
                    activity.checkUpdate();
                }
                break;
            case 3:
                int imageReturnCode = intent.getIntExtra("code", 421);
                String imagePid = intent.getStringExtra("pid");
                String imageAlg = intent.getStringExtra("alg");
                byte[] imageData = intent.getByteArrayExtra("data");
                if (!StringUtils.isEmpty(imagePid, imageAlg) && imageData != null && imageData.length != 0) {
                    activity.serviceClient.showImageCode("com.norvezo.etfetion.service2main", imageReturnCode,
                            imagePid, imageAlg, imageData);
                }
                break;
            case 4:
                switch (intent.getIntExtra("action", 0)) {
                case 6:
                    activity.session = MainApplication.getInstance().getSession();
                    activity.showTextInfo(activity.session);
                    break;
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    activity.checkUpdate();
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
                LoginStatus status = (LoginStatus) intent.getSerializableExtra("state");
                if (status != null) {
                    activity.loginCode = intent.getIntExtra("p", 0);
                    activity.setLoginStatus(status);
                    if (activity.loginStatus != LoginStatus.ONLINE && activity.loginStatus == LoginStatus.PASSWORD_ERROR) {
                        activity.serviceClient.disconnect("com.norvezo.etfetion.service2main");
                    }
                    activity.updateStatusView(activity.loginStatus);
                    if (MainApplication.getInstance().busy) {
                        activity.checkUpdate();
                    }
                }
                break;
            case 9:
                activity.sendAlert(intent.getStringExtra("msg"));
                break;
            case 13:
                if (activity.findIndex("-2") == -1) {
                    activity.handler.sendEmptyMessageDelayed(5, 500L);
                }
                break;
            case 8:
                String reason = intent.getStringExtra("buddies");
                if (reason == null) {
                    break;
                }
                String nick = null;
                try {
                    JSONArray buddies = new JSONArray(reason);
                    int count = 0;
                    for (int i = 0; i < buddies.length(); i++) {
                        JSONObject buddy = buddies.optJSONObject(i);
                        if (buddy == null) {
                            continue;
                        }
                        String uri = buddy.optString("uri", null);
                        if (uri != null) {
                            String name = MainActivity.upsertBuddy(uri, buddy.optString("n"), buddy.optString("i"),
                                    buddy.optString("m"), buddy.optString("p"));
                            if (name != null) {
                                if (nick == null) {
                                    nick = name;
                                }
                                count++;
                            }
                        }
                    }
                    if (count > 0) {
                        activity.buddyAdapter.notifyDataSetChanged();
                        long now = System.currentTimeMillis();
                        if (now - activity.lastNotifyTime > 2000L) {
                            String notice = "正更新\"" + nick + "\"";
                            if (count > 1) {
                                notice += "等" + count + "位";
                            }
                            notice += "好友的详细信息";
                            activity.serviceClient.showToast(notice);
                            activity.lastNotifyTime = now;
                        }
                    }
                } catch (JSONException e) {
                }
                break;
            case 7:
                Buddy buddy = (Buddy) intent.getSerializableExtra("buddy");
                long chatId = intent.getLongExtra("id", 0L);
                boolean fetion = intent.getBooleanExtra("fetion", true);
                String text = intent.getStringExtra("message");
                activity.prepareSend();
                activity.serviceClient.sendBuddyMessage(buddy, chatId, text, fetion, activity.sendOption,
                        activity.sendTimeout, activity.sendRetries);
                break;
            case 14:
                activity.checkUpdate();
                break;
            default:
                break;
            }
        }
    }
}
