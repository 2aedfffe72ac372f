/*
 * Gathers the client's shared helpers around one Context: dialogs, toasts, status-bar and LED
 * notifications, sound and vibration, and reads and writes on the local "fetion" SQLite database
 * through BuddyDatabaseHelper. Static methods cover SMS records, buddy and group queries, the
 * account and server config kept as JSON in the "status" preferences, phone contacts, traffic
 * counters and network probes. Several methods share state held on the MainApplication singleton:
 * markBuddyActive sets buddiesChanged, which refreshBuddyCache later consumes to reload the
 * buddies list, and notifyMessage raises unreadCount, which clearNotifications resets. Most
 * database methods open their own connection and close it before returning, while searchBuddies
 * returns its cursor still open.
 */
package com.norvezo.etfetion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;
import android.provider.Contacts;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.norvezo.chat.VerifyResponse;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.BuddyState;
import com.norvezo.etfetion.model.KeyValue;
import com.norvezo.etfetion.model.ServerConfig;
import com.norvezo.etfetion.model.User;
import com.norvezo.etfetion.contact.Contact;
import com.norvezo.etfetion.db.BuddyDatabaseHelper;
import com.norvezo.etfetion.service.PlaySoundService;
import com.norvezo.etfetion.util.ImageFileUtils;
import com.norvezo.etfetion.util.PinyinHelper;
import com.norvezo.etfetion.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class FetionUtils {
  /**
   * Column order matters: buddyFromCursor reads these by index, so position 0 is userId and
   * position 15 is refusedSMSDate, and index 11, "extra", is queried but never read.
   */
  public static String[] buddyColumns =
    { "userId", "fetionId", "domain", "uri", "mobile", "relation",
     "cordId", "localName", "nickName", "trueName", "impresa",
     "extra", "lastAct", "portrait", "unreadMsg", "refusedSMSDate"
    };
  /**
   * Both calendars are reused by compareDays on every call instead of being allocated each time,
   * and each call overwrites their time.
   */
  private static Calendar firstCalendar = Calendar.getInstance();
  private static Calendar secondCalendar = Calendar.getInstance();
  Context context = null;
  /**
   * Bound to the looper of the shared runner thread, so anything posted here, such as the vibrate
   * task, runs off the caller's thread.
   */
  private CommonHandler handler;
  /**
   * Static, so one background thread serves every FetionUtils instance.
   */
  private static HandlerThread runner;

  /**
   * The first instance starts the "common" HandlerThread and every later one shares it. Nothing
   * here quits it, so it runs for as long as the process does.
   */
  public FetionUtils(Context context) {
    this.context = context;
    if (runner == null) {
      runner = new HandlerThread("common");
      runner.start();
    }
    this.handler = new CommonHandler(this, runner.getLooper());
  }

  /**
   * 判断网络是否可用，如果不可用则提示用户
   */
  public final boolean checkNetwork(boolean wifiOnly, boolean show, boolean wifi) {
    // The result is true only when status ends at 1; a missing ConnectivityManager or no connected
    // active network leaves it at 0.
    ConnectivityManager manager = (ConnectivityManager) this.context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    int status = 0;
    String prompt = null;
    // A true wifi overrides wifiOnly, so the wifi-only check is skipped and the cmwap check runs
    // instead.
    if (wifi) {
      wifiOnly = false;
    }
    // 检查网络状态
    if (manager != null) {
      NetworkInfo nwinfo = manager.getActiveNetworkInfo();
      if (nwinfo != null && nwinfo.isConnected()) {
        if (wifiOnly) {
          // With wifiOnly, a connected type other than wifi or mobile leaves status at 0 with no
          // prompt, so the generic message is shown.
          switch (nwinfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
              status = 1;
              break;
            case ConnectivityManager.TYPE_MOBILE:
              status = 0;
              prompt = "您设置了“仅wifi可用”，请检查无线网络设置或到设置中取消“仅wifi可用”!";
              break;
          }
        } else {
          // The cmwap check runs only if wifiOnly is off. A wifi-only user on mobile gets the wifi
          // prompt instead.
          if ("cmwap".equalsIgnoreCase(nwinfo.getExtraInfo())) {
            status = 0;
            prompt = "ET飞信暂不支持cmwap接入点，请更换成cmnet再试!";
          } else {
            status = 1;
          }
        }
      }
    }

    // A null prompt means no specific reason was found, for example no active network, so the
    // generic hint is shown.
    if (status == 0 && show) {
      this.showToast(prompt == null ? "请检查您的网络设置!" : prompt);
    }

    // Example: with wifi=true on a connected mobile network whose extra info is not "cmwap",
    // status is 1 and the method returns true.
    return status != 0;
  }

  public final void showToast(final String str) {
      Toast.makeText(this.context, str, Toast.LENGTH_LONG).show();
  }

  /**
   * 显示验证码对话框
   */
  public final void showCaptchaDialog(final String sid, final int code,
        final String callId, final String version, final byte[] data) {
    // The three buttons each get their own listener that keeps this helper, so the captcha flow
    // continues inside those listeners rather than in this method.
    AlertDialog.Builder mDialog = new AlertDialog.Builder(this.context);
    mDialog.setIcon(R.drawable.icon);

    ImageView img = null;
    EditText captchaInput = null;
    View dialogView = LayoutInflater.from(this.context).inflate(
          R.layout.captcha, null);
    // data must be non-null because its length is read; bytes that do not decode give a null
    // bitmap and the image view stays empty.
    Bitmap captcha = BitmapFactory.decodeByteArray(data, 0, data.length);
    String capmessage = null;
    // Code 420 changes only the title text to the retry wording; every other code uses the
    // security prompt.
    if (code == 420) {
      capmessage = "您输入的验证码有误，请重新输入";
    } else {
      capmessage = "为保障您的帐号安全，请输入验证码";
    }
    mDialog.setTitle(capmessage);

    img = (ImageView) dialogView.findViewById(R.id.img_captcha);
    img.setImageBitmap(captcha);
    captchaInput = (EditText) dialogView.findViewById(R.id.txt_captcha);

    mDialog.setView(dialogView);
    // The submit listener gets the input field itself, not its text, so it reads whatever the user
    // typed when the button is pressed, along with the original sid, code, callId, version and
    // image bytes.
    mDialog.setPositiveButton("继续", new CaptchaSubmitListener(this,
          captchaInput, sid, code, callId, version, data));
    // Only sid and version go to the refresh listener.
    mDialog.setNeutralButton("换一张", new CaptchaRefreshListener(this,
          sid, version));
    mDialog.setNegativeButton("取消", new CaptchaCancelListener(this));

    mDialog.show();
  }

  /**
   * 显示输入密码对话框
   */
  public final void showPasswordDialog(final String sid) {
    AlertDialog.Builder mDialog = new AlertDialog.Builder(this.context);
    mDialog.setIcon(R.drawable.icon);
    mDialog.setTitle("请输入飞信密码");
    mDialog.setMessage("您输入或者存储的密码有误，请重新输入");
    // The field is built in code rather than inflated; PasswordTransformationMethod masks the
    // typed characters.
    EditText txtpass = new EditText(this.context);
    txtpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
    mDialog.setView(txtpass);
    mDialog.setPositiveButton("继续", new PasswordSubmitListener(this,
          txtpass, sid));
    mDialog.setNegativeButton("取消", new PasswordCancelListener(this));

    mDialog.show();
  }

  /**
   * 启动一个播放声音的服务
   * 
   * @param sound 要播放的声音
   */
  public final void playSound(String sound) {
    // Sound playback runs in PlaySoundService, so the caller does not wait for it; each call
    // starts the service again with the new "sound" extra.
    Intent intent = new Intent(this.context, PlaySoundService.class);
    intent.putExtra("sound", sound);
    this.context.startService(intent);
  }

  /**
   * 显示操作确认对话框
   * 
   * @param kind 操作类别
   */
  public final void showDeleteConfirm(final int kind, final Buddy buddy,
      final long chatId, final SelectionCallback listener) {
    AlertDialog.Builder mDialog = new AlertDialog.Builder(this.context);
    mDialog.setIcon(R.drawable.icon);
    mDialog.setTitle("删除确认");
    mDialog.setMessage("确认删除该信息？");
    // All arguments are handed to the listener, which acts on confirmation; the negative button
    // has a null listener, so it only closes the dialog.
    mDialog.setPositiveButton("确认", new DeleteConfirmListener(this, listener,
        buddy, chatId, kind));
    mDialog.setNegativeButton("取消", null);
    mDialog.show();
  }

  /**
   * 发送短信
   * 
   * @param number 收信人号码
   * @param content 短信内容
   */
  public final void sendSms(final String number, final String content) {
    // Any failure to start the messaging activity, such as no app handling "smsto:", is swallowed
    // and nothing is sent.
    try {
      Uri uri = Uri.parse("smsto:" + number);
      Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
      intent.putExtra("sms_body", content);
      this.context.startActivity(intent);
    } catch (Exception e) {
    }
  }

  /**
   * 拨打电话
   * 
   * @param number 电话号码
   */
  public final void dialPhone(final String number) {
    try {
      Uri uri = Uri.parse("tel:" + number);
      // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
      // the call.
      Intent intent = new Intent(Intent.ACTION_DIAL, uri);
      this.context.startActivity(intent);
    } catch (Exception e) {
    }
  }

  /**
   * 500毫秒后在后台线程执行震动任务
   * 
   * @param duration 传给震动任务的时长
   */
  public final void scheduleVibrate(final long duration) {
    // The runnable runs on the handler thread 500 ms after this call, whatever duration is passed.
    // The duration only goes into the task.
    final Runnable vibrator = new VibrateRunnable(this, duration);
    this.handler.postDelayed(vibrator, 500);
  }

  /**
   * 根据用户状态选择icon
   * 
   * @param status 用户状态值
   * @return 图标资源id，未知状态返回-1
   */
  public static int getIconResource(int status) {
    int rlt = -1;
    // Both 400 and 499 map to the online icon; a status not listed here returns -1, so callers
    // must check before using it as a resource id.
    switch (status) {
    case 100:
      rlt = R.drawable.status_away;
      break;
    case 400:
    case 499:
      rlt = R.drawable.status_online;
      break;
    case 600:
      rlt = R.drawable.status_busy;
      break;
    }
    return rlt;
  }
  
  /**
   * 删除短信
   * 
   * @param messageType 短信类别
   * @param indexId 短信索引
   */
  public static int deleteSms(final Context context, final int messageType,
      final long indexId) {
    int rlt = 0;
    // Type 2 rows live in this app's own "sms" table; any other type is deleted from the system
    // SMS provider. The return value is the number of rows removed, 0 if the id matched nothing.
    if (messageType == 2) {
      SQLiteDatabase db = new BuddyDatabaseHelper(context, "fetion").getWritableDatabase();
      rlt = db.delete("sms", "_id=?", new String[] { String.valueOf(indexId) });
      try {db.close(); } catch(Exception ex){}
    } else {
      ContentResolver resolver = context.getContentResolver();
      rlt = resolver.delete(Uri.parse("content://sms/"), "_id=?", new String[] {
          String.valueOf(indexId) });
    }

    return rlt;
  }

  /**
   * 插入一个短信记录
   * 
   * @param messageType 短信类别：0 不记录，2 存入本地数据库，其他写入系统短信库
   * @param status 短信状态
   * @param type 短信类型（1 收件箱，2 已发送）
   * @param sendTime 发信时间
   * @param isRefuseSMS 为true时protocol记为10
   * @return 插入记录的id，失败返回0
   */
  public static long insertSmsRecord(Context context, int messageType,
      String buddyUri, String content, long sendTime, int status,
      int type, boolean isRefuseSMS) {
    long rowId = 0;
    // Type 0 means the message is not recorded, so 0 is returned before any database is touched.
    if (messageType == 0) {
      return rowId;
    }

    ContentValues values = new ContentValues();
    values.put("address", buddyUri);
    values.put("date", sendTime);
    // protocol is 10 for a refused SMS and 0 otherwise; read is always 1, so stored messages never
    // count as unread in the SMS store.
    values.put("protocol", isRefuseSMS ? 10 : 0);
    values.put("read", 1);
    // "seen" goes into the local table whatever the SDK, but into the system provider only from
    // SDK 8 up.
    if (Build.VERSION.SDK_INT >= 8 || messageType == 2) {
      values.put("seen", 1);
    }
    values.put("status", status);
    values.put("type", type);
    values.put("body", content);
    if (messageType == 2) {
      SQLiteDatabase db = new BuddyDatabaseHelper(context, "fetion").getWritableDatabase();
      // The local path returns whatever SQLiteDatabase.insert returns for the new row.
      rowId = db.insert("sms", null, values);
      try {db.close(); } catch(Exception ex){}
    } else {
      String path = "content://sms/";
      // Type 1 goes to the inbox, type 2 to the sent box, and any other type to the generic SMS
      // uri.
      switch (type) {
      case 1:
        path = "content://sms/inbox";
        break;
      case 2:
        path = "content://sms/sent";
        break;
      }
      ContentResolver resolver = context.getContentResolver();
      Uri uri = resolver.insert(Uri.parse(path), values);
      // A null uri from the provider triggers one retry with the "seen" column removed; if that
      // also fails, 0 is returned.
      if (uri == null) {
        values.remove("seen");
        uri = resolver.insert(Uri.parse(path), values);
      }
      if (uri == null)
        return rowId;
      // The provider returns a uri rather than an id, so the row is queried back for its _id; an
      // empty or null cursor leaves the result at 0.
      Cursor c = context.getContentResolver().query(uri,
          new String[] { "_id" }, null, null, null);
      if (c != null && c.moveToFirst()) {
        rowId = c.getLong(0);
      }
      if (c != null) {
        try {
          c.close();
        } catch (Exception e) {
        }
      }
    }
    return rowId;
  }

  /**
   * 发送或者收取的短信做记录
   * 
   * @param messageType 短信类别
   * @param isRefuseSMS 为true时protocol记为10
   */
  public static long insertSms(Context context, int messageType,
      String buddyUri, String content, long sendTime, boolean isRefuseSMS) {
    // status -1 and type 1, so these records always go to the inbox.
    return insertSmsRecord(context, messageType, buddyUri, content, sendTime,
        -1, 1, isRefuseSMS);
  }

  /**
   * 收到消息后的闪灯或者震动或者播放声音
   * 
   * @param sound 声音
   * @param ringerMode 模式，-1 时使用系统铃声模式
   * @param isLight 是否闪灯
   */
  public final void alertNotification(final String sound, final int ringerMode,
      final boolean isLight) {
    // The LED notification carries only light settings, yellow blinking 100 ms on and 100 ms off,
    // and uses its own id, which cancelNotification and clearNotifications cancel.
    if (isLight) {
      NotificationManager manager = (NotificationManager) this.context
          .getSystemService(Context.NOTIFICATION_SERVICE);
      Notification notification = new Notification();
      notification.ledARGB = Color.YELLOW;
      notification.ledOnMS = 100;
      notification.ledOffMS = 100;
      notification.flags |= Notification.FLAG_SHOW_LIGHTS;
      manager.notify(20110611, notification);
    }

    int real = ringerMode;
    // -1 means use the device's current ringer mode; any other value is taken as given.
    if (real == -1) {
      AudioManager audio = (AudioManager) this.context
          .getSystemService(Context.AUDIO_SERVICE);
      real = audio.getRingerMode();
    }

    // Normal mode plays the sound, vibrate mode schedules a 300 ms-duration vibrate, and silent
    // mode (0) does nothing here.
    if (real >= AudioManager.RINGER_MODE_NORMAL) {
      this.playSound(sound);
    } else if (real == AudioManager.RINGER_MODE_VIBRATE) {
      this.scheduleVibrate(300);
    }

    // A mode of 3 passes the first test because it is at least RINGER_MODE_NORMAL, so it plays the
    // sound and also schedules an 800 ms-duration vibrate.
    if (real == 3) {
      this.scheduleVibrate(800);
    }
  }

  /**
   * 弹出新消息窗口
   * 
   * @param buddy 收发者
   * @param messageId 消息id
   * @param msg 消息
   */
  public final void openChatActivity(final Buddy buddy, long messageId,
      final String msg, boolean isnetwork, final String sound, final int ringerMode, final boolean isLight) {
    // The alert fires before the activity starts, so sound, light and vibration begin even if the
    // launch fails.
    this.alertNotification(sound, ringerMode, isLight);
    Intent intent = new Intent(this.context, NewMessageActivity.class);
    intent.putExtra("buddy", buddy);
    intent.putExtra("msg", msg);
    intent.putExtra("id", messageId);
    intent.putExtra("fetion", isnetwork);
    // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, which lets this be
    // called from a service.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    this.context.startActivity(intent);
  }

  /**
   * 取消闪灯通知
   */
  public final void cancelNotification() {
    // Only the LED notification is cancelled; the message notification with id 0 stays.
    NotificationManager manager = (NotificationManager) this.context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancel(20110611);
  }

  /**
   * 通知栏显示消息
   * 
   * @param buddy 收发者
   * @param messageId 消息id
   * @param msg 消息
   * @param isnetwork 是否为飞信
   * @param mode 消息提醒类型
   * @param sound 声音
   * @param ringerMode 模式
   * @param isLight 是否闪灯
   */
  public final void notifyMessage(final Buddy buddy, long messageId,
      final String msg, boolean isnetwork, final String mode, final String sound,
      final int ringerMode, final boolean isLight) {
    // The ringer mode is resolved once here and passed on as a concrete value, so
    // alertNotification does not query the AudioManager again.
    int real = ringerMode;
    if (real == -1) {
      AudioManager audio = (AudioManager) this.context
          .getSystemService(Context.AUDIO_SERVICE);
      real = audio.getRingerMode();
    }

    // 判断是弹出消息， 还是提示新消息
    if ("pop".equals(mode)) {
      // "pop" opens the new-message window, which runs its own alert; any other mode, including
      // null, posts a status-bar notification instead.
      this.openChatActivity(buddy, messageId, msg, isnetwork, sound, real, isLight);
    } else {
      try {
        String track = "收到" + buddy.getBestName() + "的"
            + (isnetwork ? "飞信消息" : "短信");

        NotificationManager notifyMgr = (NotificationManager) this.context
            .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(
            R.drawable.icon_alert, track, System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        MainApplication application = MainApplication
            .getInstance();
        // The application-wide unread counter grows with every notified message and is shown as
        // the notification number; only clearNotifications sets it back to 0.
        ++application.unreadCount;
        notification.number = application.unreadCount;

        // Tapping the notification opens ChatActivity for this buddy with "clear" set; CLEAR_TOP
        // and SINGLE_TOP reuse an existing chat screen instead of stacking a new one.
        Intent intent = new Intent(this.context, ChatActivity.class);
        intent.putExtra("buddy", buddy);
        intent.putExtra("clear", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT with request code 0 means every message replaces the extras of one
        // shared PendingIntent, so the notification always opens the latest sender.
        PendingIntent pi = PendingIntent.getActivity(this.context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this.context, track, msg, pi);
        // Id 0 is reused, so each new message replaces the previous notification rather than
        // adding another.
        notifyMgr.notify(0, notification);
      } catch (Exception e) {
      }
      //闪灯，播放声音，震动
      this.alertNotification(sound, real, isLight);
    }
  }

  /**
   * 清除消息通知
   */
  public final void clearNotifications() {
    // Resets the counter that notifyMessage increments, then cancels both the message notification
    // and the LED one.
    MainApplication application = MainApplication.getInstance();
    application.unreadCount = 0;
    NotificationManager manager = (NotificationManager) this.context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancel(0);
    manager.cancel(20110611);
  }

  /**
   * 返回登录错误
   * 
   * @param response 返回响应
   */
  public static String getLoginErrorMessage(final VerifyResponse response) {
    final String tip = "登录失败，请重试！";
    String message = tip;
    // Code -1 keeps the bare retry text. Codes without a case get the code and the server message
    // appended; for example code 500 with no message gives "登录失败，请重试！错误代码:500 ".
    switch (response.getCode()) {
    case -1:
      break;
    case 0:
      message = tip;
      // With code 0 the server's message is used when present, otherwise a hint to check the
      // network or firewall.
      message += response.getErrorMessage() != null ? response
          .getErrorMessage() : "请检查您的网络或防火墙设置";
      break;
    case 404:
    case 407:
      message = "无效的号码";
      break;
    case 406:
      message = "您的号码已停机";
      break;
    case 444:
      message = "请尝试到ET官网下载最新版或联系客服";
      break;
    default:
      message = tip;
      message += "错误代码:";
      message += response.getCode();
      message += " ";
      message += response.getErrorMessage() != null ? response
          .getErrorMessage() : "";
      break;
    }
    return message;
  }

  /**
   * 加载 最近登录信息
   */
  public static User loadAccount(Context context) {
    User user = null;
    // Returns null when no account has been saved or the stored JSON does not parse.
    SharedPreferences prefs = context.getSharedPreferences("status",
        Context.MODE_PRIVATE);
    String userStr = prefs.getString("account", null);
    if (userStr != null) {
      try {
        JSONObject obj = new JSONObject(userStr);
        user = new User(obj);
      } catch (JSONException e) {
      }
    }
    return user;
  }

  /**
   * 清除本地保存的飞信信息
   */
  public static void clearAccountData(Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences("status",
        Context.MODE_PRIVATE).edit();
    // Storing null for "account" makes loadAccount return null afterwards.
    editor.putString("account", null);
    editor.commit();

    SQLiteDatabase db = new BuddyDatabaseHelper(context, "fetion")
        .getWritableDatabase();
    // Removes every buddy and every group row, not only those of one account.
    db.delete("buddy", null, null);
    db.delete("cord", null, null);
    try {
      db.close();
    } catch (Exception ex) {
    }
    File dir = context.getFilesDir();
    try {
      // Only plain files are deleted, and those whose names start with "bg" are kept;
      // subdirectories are left alone, and a null listing throws and is swallowed.
      for (File f : dir.listFiles()) {
        if (f.isFile() && !f.getName().startsWith("bg")) {
          f.delete();
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * 读取配置
   */
  public static ServerConfig loadConfig(Context context) {
    ServerConfig cfg = null;
    SharedPreferences prefs = context.getSharedPreferences("status",
        Context.MODE_PRIVATE);
    String config = prefs.getString("config", null);
    if (config != null) {
      try {
        JSONObject obj = new JSONObject(config);
        cfg = new ServerConfig(obj);
      } catch (JSONException e) {
      }
    }
    // Missing or unparsable config falls back to a default ServerConfig with a fixed
    // serversVersion string.
    if (cfg == null) {
      cfg = new ServerConfig();
      cfg.serversVersion = "2012-05-10 20:09:25";
    }

    return cfg;
  }

  /**
   * 好友有消息时更新最后联系时间
   * 
   * @param isSms 是否增加未读消息数
   */
  public static synchronized void markBuddyActive(Context context,
      String uri, boolean isSms) {
    // Synchronized on the class, so concurrent calls to this method run one at a time.
    SQLiteDatabase db = new BuddyDatabaseHelper(context, "fetion")
        .getWritableDatabase();
    ContentValues values = new ContentValues();
    // lastAct is set to the current time, which puts this buddy first in the lastAct-ordered
    // queries.
    values.put("lastAct", System.currentTimeMillis());
    db.update("buddy", values, "uri=?", new String[] { uri });
    if (isSms) {
      // The counter is raised in SQL, so concurrent increments do not overwrite each other.
      db.execSQL("update buddy set unreadMsg=unreadMsg+1 where uri=?",
          new Object[] { uri });
    }

    // 标记联系人列表需要刷新
    MainApplication.getInstance().buddiesChanged = true;
    try {
      db.close();
    } catch (Exception ex) {
    }
  }

  /**
   * 根据userId查询buddy
   */
  public static Buddy findBuddyByUserId(Context context, long value) {
    Buddy buddy = null;
    SQLiteDatabase db = new BuddyDatabaseHelper(context, "fetion").getReadableDatabase();
    // Only the first matching row is used; null means no buddy has this userId.
    Cursor cursor = db.query("buddy", buddyColumns, "userId=?",
        new String[] { String.valueOf(value) }, null, null, null);
    if (cursor.moveToFirst()) {
      buddy = buddyFromCursor(cursor);
    }
    cursor.close();
    try {db.close(); } catch(Exception ex){}
    return buddy;
  }

  /**
   * 根据uri查询Buddy
   */
  public static Buddy findBuddyByUri(Context context, String value) {
    Buddy buddy = null;
    SQLiteDatabase db = new BuddyDatabaseHelper(context, "fetion").getReadableDatabase();
    // Same as findBuddyByUserId but keyed on uri; null if nothing matches.
    Cursor cursor = db.query("buddy", buddyColumns, "uri=?",
        new String[] { String.valueOf(value) }, null, null, null);
    if (cursor.moveToFirst()) {
      buddy = buddyFromCursor(cursor);
    }
    cursor.close();
    try {db.close(); } catch(Exception ex){}
    return buddy;
  }

  /**
   * 搜索
   */
  public static Cursor searchBuddies(Context context, String query, int limit) {
    SQLiteDatabase db = new BuddyDatabaseHelper(context, "fetion").getReadableDatabase();
    // One argument per LIKE placeholder below, all five set to the same "%query%", so a match
    // anywhere in any of the five fields counts; % or _ inside query act as wildcards.
    String selectionArgs[] = new String[5];
    for (int i = 0; i < selectionArgs.length; ++i) {
      selectionArgs[i] = "%" + query + "%";
    }
    StringBuffer buffer = new StringBuffer();
    buffer.append("select userId");
    // The four result columns are aliased to the suggestion provider's column names: id, display
    // name, a second line, and userId again.
    buffer.append(" as ").append(SearchSuggestionsProvider.suggestionColumns[0]).append(", ");
    // The display name is localName, or nickName when localName is null or empty.
    buffer.append("case when localName");
    buffer.append(" isnull or localName='' ");
    buffer.append("then nickName else ");
    buffer.append("localName end as ")
        .append(SearchSuggestionsProvider.suggestionColumns[1]);
    // The second line is mobile, or fetionId when mobile is missing.
    buffer.append(", case when mobile isnull or ");
    buffer.append("mobile='' then ");
    buffer.append("fetionId else ");
    buffer.append("mobile");
    buffer.append(" end as ").append(SearchSuggestionsProvider.suggestionColumns[2]).append(", ");
    buffer.append("userId as ");
    buffer.append(SearchSuggestionsProvider.suggestionColumns[3]).append(" from buddy");
    // relation = 1 limits results to the same buddies that loadBuddies returns.
    buffer.append(" where relation =1 and (");
    buffer.append("mobile like ? or ");
    buffer.append("fetionId like ? or ");
    buffer.append("localName like ? or ");
    buffer.append("nickName like ? or ");
    buffer.append("trueName like ? ) order by ");
    // limit is appended as text, so it must be a plain integer.
    buffer.append("lastAct").append(" desc limit " + limit);
    // The database is left open because the cursor still needs it; the caller owns the cursor.
    return db.rawQuery(buffer.toString(), selectionArgs);
  }

  /**
   * Cursor转化成为Buddy
   */
  public static Buddy buddyFromCursor(Cursor cursor) {
    Buddy buddy = new Buddy();
    // Expects a cursor built with buddyColumns in that order, such as the ones from
    // findBuddyByUserId, findBuddyByUri and loadBuddies.
    buddy.setIdFromString(cursor.getString(0));
    buddy.setSipAccount(cursor.getString(1));
    buddy.setExtras(cursor.getString(2));
    buddy.setUri(cursor.getString(3));
    buddy.setMobile(cursor.getString(4));
    buddy.setType(BuddyState.fromValue(cursor.getInt(5)));
    // A null cordId becomes "", the same key that loadCords uses for ungrouped buddies.
    buddy.setCordId(cursor.getString(6) == null ? "" : cursor.getString(6));
    buddy.setLocalName(cursor.getString(7));
    buddy.setNickname(cursor.getString(8));
    buddy.setTrueName(cursor.getString(9));
    buddy.setImpresa(cursor.getString(10));
    buddy.setLastUpdate(cursor.getLong(12));
    buddy.setPortraitCrc(cursor.getString(13));
    buddy.setUnreadCount(cursor.getInt(14));
    buddy.setRefusedSmsDate(cursor.getLong(15));
    return buddy;
  }

  /**
   * Matches against the cached MainApplication.buddies, not the database, so results are only as
   * fresh as the last refreshBuddyCache.
   */
  public static ArrayList matchBuddiesByPinyin(String pinyin) {
    // The query is upper-cased and trimmed, and each buddy's best name becomes a string of
    // initials; a buddy matches when those initials contain the query.
    pinyin = pinyin.toUpperCase().trim();
    ArrayList list = new ArrayList();
    List<Buddy> buddies = MainApplication.getInstance().buddies;

    for (Buddy buddy : buddies) {
      String best = buddy.getBestName();
      char chars[];
      if (!StringUtils.isBlank(best)) {
        chars = PinyinHelper.getInstance().toInitialChars(best);
        String pys = "";
        for (char c : chars) {
          pys += c;
        }
        if (pys.contains(pinyin)) {
          list.add(buddy);
        }
        // The check runs after adding, so the loop stops once 11 matches are collected.
        if (list.size() > 10) {
          break;
        }
      }
    }
    return list;
  }

  /**
   * 联系人查询
   */
  public static ArrayList loadBuddies(Context context, ArrayList array) {
    ArrayList buddies = new ArrayList();
    SQLiteDatabase db = new BuddyDatabaseHelper(context, "fetion").getReadableDatabase();
    StringBuffer sb = new StringBuffer();
    sb.append("relation=1");
    String args[] = null;
    // With a non-empty list, one "?" is added per id and the trailing comma removed; for example
    // [5, 7] gives "relation=1 and userId in(?,?)" with arguments "5" and "7".
    if (!StringUtils.isListEmpty(array)) {
      args = new String[array.size()];
      sb.append(" and userId in(");
      for (int i = 0; i < array.size(); i++) {
        sb.append("?,");
        args[i] = String.valueOf(array.get(i));
      }
      sb.deleteCharAt(sb.length() - 1).append(")");
    }

    Cursor cursor = db.query("buddy", buddyColumns, sb.toString(),
        StringUtils.isListEmpty(array) ? null : args, null, null, "unreadMsg desc, lastAct desc");
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      buddies.add(buddyFromCursor(cursor));
      cursor.moveToNext();
    }
    cursor.close();
    try {db.close(); } catch(Exception ex){}
    return buddies;
  }

  /**
   * 查询好友分组
   * 
   * @param list 是否需要返回（-1）最近联系人，（-3）在线好友
   */
  public static List loadCords(Context context, boolean withPseudoGroups) {
    SQLiteDatabase db = new BuddyDatabaseHelper(context, "fetion")
        .getReadableDatabase();
    // Groups come back in corder order, and rows with a null name are skipped.
    Cursor cursor = db.query("cord", new String[] { "id", "name" },
        "name is not null", null, null, null, "corder");
    List cords = new ArrayList();
    // With withPseudoGroups set, the pseudo keys "-1" and "-3" are prepended. The empty key for
    // ungrouped buddies is always present.
    if (withPseudoGroups) {
      // The pseudo groups come first, then the ungrouped entry, then the real groups from the
      // table.
      cords.add(new KeyValue("-1", "最近联系人"));
      cords.add(new KeyValue("-3", "在线好友"));
    }
    cords.add(new KeyValue("", "未分组好友"));
    if (cursor != null) {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        cords.add(new KeyValue(cursor.getString(0), cursor.getString(1)));
        cursor.moveToNext();
      }
      cursor.close();
    } else {
      // A null cursor returns only the fixed entries.
      return cords;
    }

    try {
      db.close();
    } catch (Exception ex) {
    }
    return cords;
  }

  public static void refreshBuddyCache(Context context) {
    MainApplication application = MainApplication.getInstance();
    // Does nothing unless markBuddyActive or other code has set the flag; the list is cleared and
    // refilled in place, so holders of the same list object see the new contents.
    if (application.buddiesChanged) {
      application.buddies.clear();
      application.buddies.addAll(loadBuddies(context, null));
      application.buddiesChanged = false;
    }
  }

  /**
   * 重置未读标记
   * 
   * @param isCall 是否同时清除最后联系时间
   */
  public final void resetUnread(String uri, boolean isCall) {
    // unreadMsg is always zeroed; with isCall, lastAct is also set to 0, which drops the buddy to
    // the bottom of the lastAct ordering.
    final SQLiteDatabase db = new BuddyDatabaseHelper(this.context, "fetion")
        .getWritableDatabase();
    ContentValues v = new ContentValues();
    v.put("unreadMsg", 0);
    if (isCall) {
      v.put("lastAct", 0);
    }

    db.update("buddy", v, "uri=?", new String[] { uri });
    try {db.close(); } catch(Exception ex){}
  }

  /**
   * 清除最后联系时间
   */
  public final void clearLastAct() {
    SQLiteDatabase db = new BuddyDatabaseHelper(this.context, "fetion")
        .getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("lastAct", 0);
    // Only rows with a positive lastAct are touched, which sets every buddy's last contact time
    // back to 0.
    db.update("buddy", values, "lastAct>?", new String[] { "0" });
    try {db.close(); } catch(Exception ex){}
  }

  /**
   * 更新某个好友名字
   * 
   * @param userId 好友userId
   * @param name 新名字
   * @param cordId 分组id
   */
  public final void updateBuddyName(long userId, final String name,
      final String cordId) {
    SQLiteDatabase db = new BuddyDatabaseHelper(this.context, "fetion")
        .getWritableDatabase();
    ContentValues values = new ContentValues();
    // Both columns are overwritten, so passing a null name or cordId stores null.
    values.put("localName", name);
    // cordId is stored as the group id, not as a nickname.
    values.put("cordId", cordId);
    db.update("buddy", values, "userId=?",
        new String[] { String.valueOf(userId) });
    try {db.close(); } catch(Exception ex){}
  }

  /**
   * 更新好友分组名字
   * 
   * @param id 好友分组id值
   * @param name 新名字
   */
  public final void renameCord(final String id, final String name) {
    SQLiteDatabase db = new BuddyDatabaseHelper(this.context, "fetion")
        .getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("name", name);
    // Changes only the row whose id matches; an unknown id updates nothing.
    db.update("cord", values, "id=?", new String[] { id });
    try {db.close(); } catch(Exception ex){}
  }

  /**
   * 增加好友分组
   * 
   * @param id 分组id
   * @param name 分组名字
   */
  public final void addCord(final String id, final String name) {
    SQLiteDatabase db = new BuddyDatabaseHelper(this.context, "fetion")
        .getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("id", id);
    values.put("name", name);
    // Adds a row without checking for an existing id.
    db.insert("cord", null, values);
    try {db.close(); } catch(Exception ex){}
  }

  /**
   * 删除好友分组
   * 
   * @param id 好友分组id
   */
  public final void deleteCord(final String id) {
    SQLiteDatabase db = new BuddyDatabaseHelper(this.context, "fetion")
        .getWritableDatabase();
    // Only the group row is removed; buddies still pointing at this id are not changed here.
    db.delete("cord", "id=?", new String[] { id });
    try {db.close(); } catch(Exception ex){}
  }

  /**
   * 删除好友
   * 
   * @param userId 好友userId
   */
  public final void deleteBuddy(long userId) {
    SQLiteDatabase db = new BuddyDatabaseHelper(this.context, "fetion")
        .getWritableDatabase();
    // Deletes the buddy row by userId; the in-memory buddy cache is not refreshed here.
    db.delete("buddy", "userId=?", new String[] { String.valueOf(userId) });
    try {db.close(); } catch(Exception ex){}
  }

  /**
   * 获取用户的登录session
   */
  public static User getAccount(Context context) {
    MainApplication application = MainApplication.getInstance();
    User session = application.getSession();
    // The in-memory session wins; only when it is missing is the saved account loaded, and a
    // non-null result is cached for later calls.
    if (session == null) {
      session = FetionUtils.loadAccount(context);
      if (session != null) {
        application.setSession(session);
      }
    }
    return session;
  }

  public static boolean setWindowBackground(Activity activity, boolean forPortrait) {
    // Returns true when a saved background bitmap was applied, otherwise sets the bundled bg
    // drawable and returns false.
    Bitmap bitmap = ImageFileUtils.loadBackground(activity, forPortrait);
    BitmapDrawable drawable = null;
    if (bitmap != null) {
      drawable = new BitmapDrawable(bitmap);
    }
    boolean applied = false;
    if (drawable != null) {
      activity.getWindow().setBackgroundDrawable(drawable);
      applied = true;
    } else {
      activity.getWindow().setBackgroundDrawableResource(R.drawable.bg);
    }
    return applied;
  }

  public static void applyAlpha(View... views) {
    if (views != null) {
      // titleTransparency is scaled from 0..100 to 0..255 and truncated. Example: 50 gives 127.
      final int channel = (int) (2.55 * MainApplication
          .getInstance().titleTransparency);
      for (View v : views) {
        if (v != null) {
          // ImageViews get the alpha on the view, other views on their background drawable, and
          // views without a background are left alone.
          if (v instanceof ImageView) {
            ImageView imageView = (ImageView) v;
            imageView.setAlpha(channel);
          } else if (v.getBackground() != null) {
            v.getBackground().setAlpha(channel);
          }
        }
      }
    }
  }

  public static int withAlpha(int color, int alpha) {
    // The color goes through HSV and back with the new alpha, so only the alpha channel is meant
    // to change; alpha is expected in 0..255.
    float hsv[] = new float[3];
    Color.colorToHSV(color, hsv);
    return Color.HSVToColor(alpha, hsv);
  }

  public static int parseColorOrDefault(Context context, String color) {
    int c = 0;
    try {
      // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; null or anything it
      // rejects falls back to the line color resource.
      c = Color.parseColor(color);
    } catch (Exception ex) {
      c = context.getResources().getColor(R.color.line);
    }
    return c;
  }

  public static long[] getTrafficStats() {
    int uid = android.os.Process.myUid();
    // Reads the kernel's per-uid TCP counters for this process.
    String dir = "/proc/uid_stat/" + uid + "/";
    long result[] = { -1, -1 };
    long rcv = readLongFromFile(dir + "tcp_rcv");
    long snd = readLongFromFile(dir + "tcp_snd");
    // Both counters must be readable, otherwise the result stays {-1, -1}; index 0 is bytes
    // received and index 1 bytes sent.
    if (rcv != -1 && snd != -1) {
      result[0] = rcv;
      result[1] = snd;
    }

    return result;
  }

  private static long readLongFromFile(String fileName) {
    File file = new File(fileName);
    BufferedReader br = null;
    long result = -1;
    if (file.exists()) {
      try {
        br = new BufferedReader(new InputStreamReader(new FileInputStream(
            file)));
        String line = null;
        // Only the first line is read and trimmed; a missing file, an empty file or text that is
        // not a number all give -1.
        if ((line = br.readLine()) != null) {
          result = Long.parseLong(line.trim());
        }
      } catch (Exception ex) {
      } finally {
        if (br != null) {
          try {
            br.close();
          } catch (Exception e) {
          }
        }
      }
    }
    return result;
  }

  /**
   * 比较两个时间相差的天数
   * 
   * @return 0 同一天 1 同一年 2 2个日期不是同一年，无法比较
   */
  public static int compareDays(long first, long second) {
    // Starts at 1, meaning same year but different day; a different year gives 2 and the same day
    // of the same year gives 0.
    int value = 1;
    firstCalendar.setTimeInMillis(first);
    secondCalendar.setTimeInMillis(second);

    if (firstCalendar.get(Calendar.YEAR) != secondCalendar.get(Calendar.YEAR)) {
      value = 2;
    } else if (firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar
        .get(Calendar.DAY_OF_YEAR)) {
      value = 0;
    }
    return value;
  }

  public static List loadContacts(Context context, boolean normalize,
      List letters) {
    List contacts = new ArrayList();
    Cursor cursor = null;
    try {
      // Rows are ordered by person, so all numbers of one contact arrive together; lastId tracks
      // the current person so later rows attach to the contact already added.
      cursor = context.getContentResolver().query(Contacts.Phones.CONTENT_URI,
          new String[] { "person", "display_name", "number", "type",
              "isprimary" }, null, null, "person");
    } catch (Exception ex) {
    }
    if (cursor != null) {
      long lastId = 0;
      if (cursor.moveToFirst()) {
        do {
          String py = PinyinHelper.getInstance().toInitials(
              cursor.getString(1));
          // The section letter is the upper-cased first initial of the name; a blank initial or a
          // character outside A–Z gives "#".
          String letter = "#";
          if (!StringUtils.isBlank(py)) {
            letter = py.substring(0, 1).toUpperCase();
            char c = letter.charAt(0);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
              letter = "#";
            }
          }
          String name;
          Contact c = null;
          // Separator characters, both ASCII and full-width commas and semicolons plus < and >,
          // are stripped from the name.
          if (cursor.getLong(0) != lastId) { //不相等，需要新插入一条
            c = new Contact(cursor.getLong(0),
                (name = cursor.getString(1)) == null ? null
                    : name.replaceAll(",|;|<|>|，|；", ""), cursor.getInt(3),
                cursor.getString(2), py, letter);
            // With normalize on, a non-mobile number skips the row; continue in a do-while jumps
            // to the condition, so the cursor still advances.
            if (normalize) {
              name = normalizeMobile(cursor.getString(2));
              if (name == null) {
                continue;
              } else {
                c.addEntry(2, name);
              }
            }
            contacts.add(c);
          } else { //相等，追加到上一个联系人
            c = (Contact) contacts.get(contacts.size() - 1);
            if (normalize) {
              name = normalizeMobile(cursor.getString(2));
              if (name == null) {
                continue;
              }
              c.addEntry(cursor.getInt(3), name);
            } else {
              c.addEntry(cursor.getInt(3), cursor.getString(2));
            }
          }

          // A primary number replaces the contact's main number, whichever row it comes on.
          if (cursor.getInt(4) > 0) {
            c.setNumber(cursor.getString(2));
          }

          // letters must be non-null; it is filled by this call. The contact whose row first brings
          // a letter in starts its section, which is judged in cursor order before the sort.
          if (letter != null && !letters.contains(letter)) {
            letters.add(letter);
            c.setFirstInSection(true);
          }
          lastId = cursor.getLong(0);

        } while (cursor.moveToNext());
      }
      cursor.close();
      // Sorting happens after sections are marked, so contacts use their own ordering and letters
      // end up sorted as strings.
      Collections.sort(contacts);
      Collections.sort(letters);
    }
    return contacts;
  }

  private static String normalizeMobile(String source) {
    String value = null;
    // Only numbers starting with "+86" or "1" are considered.
    if (source != null
        && (source.startsWith("+86") || source.startsWith("1"))) {
      // Hyphens and "+86" are removed and the rest must be exactly 11 characters; for example
      // "+86" followed by 11 digits split by hyphens gives those 11 digits, while a 10-character
      // remainder gives null.
      value = source.replaceAll("-|\\+86", "");
      value = value.length() == 11 ? value : null;
    }
    return value;
  }

  public static void setScrollerThumb(Context context, ListView parent) {
    try {
      // Reaches into AbsListView's private fast scroller field and then that object's thumb
      // drawable by reflection, replacing the thumb with scrollbar_handle.
      Field fastScroller = AbsListView.class
          .getDeclaredField("mFastScroller");

      fastScroller.setAccessible(true);

      Object mFastScrollerInstance = fastScroller.get(parent);

      Field thumbDrawable = fastScroller.getType().getDeclaredField(
          "mThumbDrawable");

      thumbDrawable.setAccessible(true);

      thumbDrawable.get(mFastScrollerInstance);

      // If either field is missing, or the list has no fast scroller yet, the exception is
      // swallowed and the default thumb stays.
      thumbDrawable.set(mFastScrollerInstance,
          context.getResources().getDrawable(R.drawable.scrollbar_handle));

    } catch (Exception ex) {
    }
  }

  private static boolean isWifiConnected(Context context) {
    boolean connect = false;
    try {
      ConnectivityManager manager = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo info = manager.getActiveNetworkInfo();

      // Only the active network's type is checked, not whether it is connected; any exception
      // counts as not on wifi.
      if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
        connect = true;
      }
    } catch (Exception ex) {
    }
    return connect;
  }

  public static boolean isCmwapProxy(Context context) {
    boolean result = false;
    // On wifi the APN does not matter, so the result is false without a query.
    if (!isWifiConnected(context)) {
      Cursor cursor = null;
      try {
        // Reads the preferred APN row; a null cursor or null apn throws, the exception is
        // swallowed, and the result stays false.
        cursor = context.getContentResolver().query(
            Uri.parse("content://telephony/carriers/preferapn"),
            new String[] { "_id", "apn", "type" }, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
          // The comparison ignores case.
          result = cursor.getString(1).equalsIgnoreCase("CMWAP");
        }
      } catch (Exception ex) {
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return result;
  }

  public static String buildDeviceInfo(Context context) {
    TelephonyManager manager = (TelephonyManager) context
        .getSystemService(Context.TELEPHONY_SERVICE);
    String imsi = manager.getSubscriberId();
    String imei = manager.getDeviceId();
    // A missing subscriber or device id is replaced with a fixed fallback so the string always has
    // both fields.
    if (imsi == null) { // 取不到时使用固定值
      imsi = "000000000000000";
    }
    if (imei == null) {
      imei = "000000000000000";
    }

    // apn is "1" on wifi and "2" otherwise.
    String apn = isWifiConnected(context) ? "1" : "2";
    // The result is a semicolon-separated list of key:value pairs ending in ";", with the SDK
    // level and device model at the end.
    return "imsi:" + imsi + ";apn:" + apn + ";imei:" + imei + ";sdk:"
        + Build.VERSION.SDK_INT + ";Phone Model:" + Build.MODEL + ";";
  }
}
