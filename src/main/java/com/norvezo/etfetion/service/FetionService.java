/*
 * Runs as an Android background service that owns one chat session, mirrors user preferences into
 * fields and turns session callbacks into SQLite writes, notifications, toasts and broadcasts
 * limited to this package. onStart loads the config, account and preferences once. It may then
 * post a login request to ServiceHandler, which runs on a HandlerThread created in the
 * constructor, so login and session calls run off the calling thread. Callers of login, setOnline
 * and loginWithAccount rely on config having been loaded by onStart. ChatListener callbacks share
 * session, account and the MainApplication singleton's buddy caches and change flags, and each
 * broadcast carries an "a" extra that tells receivers which kind of event it is.
 */
package com.norvezo.etfetion.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.norvezo.chat.ChatClient;
import com.norvezo.chat.ChatListener;
import com.norvezo.chat.LoginStatus;
import com.norvezo.chat.VerifyResponse;
import com.norvezo.client.codec.ConfigSender;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.Presence;
import com.norvezo.etfetion.model.ServerConfig;
import com.norvezo.etfetion.model.User;
import com.norvezo.etfetion.BuddyRequestActivity;
import com.norvezo.etfetion.FetionUtils;
import com.norvezo.etfetion.MainActivity;
import com.norvezo.etfetion.MainApplication;
import com.norvezo.etfetion.R;
import com.norvezo.etfetion.db.BuddyDatabaseHelper;
import com.norvezo.etfetion.util.ImageFileUtils;
import com.norvezo.etfetion.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetionService extends Service implements OnSharedPreferenceChangeListener,
		ChatListener {
	
	
	/**
	 * Receives toast text from showToast as a message with what 0 and the text as obj.
	 */
	private ToastHandler uiHandler = new ToastHandler(this);
	
	/**
	 * Registered in onStart for the "any2service" action and connectivity changes, and
	 * unregistered in onDestroy.
	 */
	private FetionEventReceiver connectivityReceiver = new FetionEventReceiver(this);
	
	/**
	 * 是否已启动
	 */
	private boolean started = false;
	
	/**
	 * 自动登出时间
	 */
	int autoLogoutPeriod = 5;
	
	/**
	 * 显示在线通知
	 */
	private boolean showOnlineNotification =  true;
	
	/**
	 * 发送失败震动
	 */
	boolean sendFailVibrate = true;
	
	/**
	 * 发送失败声音
	 */
	boolean sendFailAlert = true;
	
	/**
	 * 发送失败通知声音
	 */
	String sendFailTone = null;
	
	/**
	 * 发送成功震动
	 */
	boolean sendOkVibrate = false;
	/**
	 * 发送成功提醒
	 */
	boolean sendOkAlert = false;
	
	/**
	 * Sound URI played after a successful send when sendOkAlert is set; a blank value plays
	 * nothing.
	 */
	String sendOkTone = null;
	
	/**
	 * Handed to alerter.notifyMessage for incoming messages; it is read only in onStart, so later
	 * changes to it take effect only after the service restarts.
	 */
	private String notificationTone = null;
	
	/**
	 * Defaults to "pop" and is passed unchanged to alerter.notifyMessage.
	 */
	private String receiveSmsWay = null;
	
	/**
	 * 仅wifi
	 */
	boolean wifiOnly = false;
	
	/**
	 * 自动登录
	 */
	private boolean autoLogin = true;
	
	/**
	 * 显示好友状态
	 */
	private boolean showBuddyPresence = true;
	
	/**
	 * 登录方式
	 */
	private int chooseLogin = 0;
	

	/**
	 * 情景模式
	 */
	private int notificationProfile = -1;
	
	/**
	 * LED灯提醒
	 */
	private boolean ledAlert = false;
	
	/**
	 * 默认保存短信的方式
	 */
	int saveMsgWay = 1;
	

	
	/**
	 * 飞信会话
	 */
	ChatClient session;
	

	/**
	 * 当前用户
	 */
	User account;
	

	
	/**
	 * 服务器配置信息
	 */
	ServerConfig config;
	
	/**
	 * Created lazily in onStart; the callbacks use it for vibration, sounds, message notifications
	 * and buddy and group rows, so it must exist before any session event arrives.
	 */
	FetionUtils alerter;
	
	/**
	 * 登录状态
	 */
	int loginType = 0;
	
	/**
	 * 状态变化toast.
	 */
	boolean onlineToast = true;
	
	/**
	 * 最后动作时间.
	 */
	long lastActivityTime = 0;
	
	/**
	 * Set on ONLINE and cleared on every other status except LOGING, so the "logged out" toast
	 * after an auth failure appears only if the session had been online.
	 */
	private boolean wasOnline = false;
	
	
	/**
	 * Each instance gets its own HandlerThread whose looper backs the worker handler; onDestroy
	 * quits that looper.
	 */
	public FetionService()
	{
		super();
		
		
		HandlerThread thread = new HandlerThread("fetionService");
		thread.start();
		
		// Field initializers such as "handler = null" run before this body, so this assignment is
		// the one that remains.
		handler = new ServiceHandler(this, thread.getLooper());
		
	}  
	
	
	/**
	 * 保存的待处理消息副本
	 */
	List pendingMessages = new ArrayList();
	

	

	/**
	 * The service is used only through start intents and broadcasts; binding is refused.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	} 

	
	ServiceHandler handler = null;
	

	/**
	 * Drops the reference without logging out, so the next login call builds a fresh ChatClient
	 * from account and config.
	 */
	void clearSession()
	{
		session = null;
	}

	/**
	 * 这里接受参数的改变
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		MainApplication.getInstance().buddiesChanged=true;
		// Every key, related or not, first raises buddiesChanged so the buddy list is rebuilt on
		// its next read.
		if(key.equals("pref_network_wifi_only"))
		{
			wifiOnly= sp.getBoolean(key, false);
		}
		else if(key.equals("pref_auto_logout_period"))
		{
			autoLogoutPeriod = Integer.parseInt(sp.getString(key, "5"));
			// A period of -1 forces loginType to 0; otherwise the stored login type is used, for
			// example period 5 with a stored "600" gives 600.
			loginType=autoLogoutPeriod==-1?0:Integer.parseInt(sp.getString("pref_login_type", "0"));
			if(isOnline())
				updateNotification(account);
		}
		else if(key.equals("pref_auto_login"))
		{
			autoLogin=sp.getBoolean(key, true);
		}
		else if(key.equals("pref_online_notification"))
		{
			showOnlineNotification =sp.getBoolean(key, true);
			// Passing null while offline makes updateNotification cancel the ongoing notification.
			updateNotification(isOnline()?account:null);
		}
		else if(key.equals("pref_online_toast"))
		{
			onlineToast=sp.getBoolean(key, true);
		}
		else if(key.equals("pref_led_alert"))
		{
			ledAlert =sp.getBoolean(key, false);
		}
		else if(key.equals("pref_save_msg_way"))
		{
			saveMsgWay = Integer.parseInt(sp.getString(key, "1"));
		}
		else if(key.equals("pref_show_buddy_presence"))
		{
			showBuddyPresence = sp.getBoolean(key, true);
			// The cached presences are dropped, and statusChanged tells readers of the map to
			// refresh.
			MainApplication.getInstance().buddyMap.clear();
			MainApplication.getInstance().statusChanged=true;
		}
		else if(key.equals("pref_receive_sms_way"))
		{
			receiveSmsWay = sp.getString(key, "pop");
		}
		else if(key.equals("pref_notification_profile"))
		{
			notificationProfile = Integer.parseInt(sp.getString(key, "-1"));
		}
		else if(key.equals("pref_login_type"))
		{
			loginType=autoLogoutPeriod==-1?0:Integer.parseInt(sp.getString(key, "0"));
			// Sends what 17 to the worker thread with the new loginType as arg1 and the callback
			// string "null".
			Message msg = handler.obtainMessage(17, loginType,0);
			Bundle data = msg.getData();
			data.putString("cb", "null");
			msg.sendToTarget();
		}
		else if(key.equals("pref_send_fail_virbrate"))
		{
			sendFailVibrate = sp.getBoolean(key, true);
		}
		else if(key.equals("pref_send_fail_alert"))
		{
			sendFailAlert =sp.getBoolean(key, true);
		}
		else if(key.equals("pref_send_fail_notification_tone"))
		{
			sendFailTone = sp.getString(key, "content://settings/system/notification_sound");
		}
		else if(key.equals("pref_send_ok_virbrate"))
		{
			sendOkVibrate = sp.getBoolean(key, false);
		}
		else if(key.equals("pref_send_ok_alert"))
		{
			sendOkAlert =sp.getBoolean(key, false);
		}
		else if(key.equals("pref_send_ok_notification_tone"))
		{
			sendOkTone = sp.getString(key, "content://settings/system/notification_sound");
		}
	}
	

	boolean isOnline() {
		// Having a session is not enough; it must also report ONLINE.
		return session != null&& session.status==LoginStatus.ONLINE;
	}

	
	@Override 
	public void onStart(Intent intent,int startId)
	{
		// Checked on every start, so a restarted service still gets an alerter before any callback
		// needs it.
		if(alerter==null) alerter=new FetionUtils(this);
		if(!started)
		{
			// config and account must be loaded before any login message is posted below.
			config=FetionUtils.loadConfig(this);
			account=FetionUtils.loadAccount(this);

			IntentFilter filter = new IntentFilter(
					"com.norvezo.etfetion.any2service");
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(connectivityReceiver, filter);

			final SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			
			// Later edits arrive through onSharedPreferenceChanged; the reads below only set the
			// starting values.
			sp.registerOnSharedPreferenceChangeListener(this);
			
			wifiOnly=sp.getBoolean("pref_network_wifi_only", false);

			autoLogoutPeriod = Integer.parseInt(sp.getString(
					"pref_auto_logout_period", "5"));
			
			showOnlineNotification = sp.getBoolean(
					"pref_online_notification", true);
			
			sendFailVibrate = sp.getBoolean("pref_send_fail_virbrate", true);
		
			sendFailAlert = sp.getBoolean("pref_send_fail_alert",true);
			
			sendFailTone= sp.getString("pref_send_fail_notification_tone", "content://settings/system/notification_sound");
			
			sendOkVibrate = sp.getBoolean("pref_send_ok_virbrate", false);
			
			sendOkAlert = sp.getBoolean("pref_send_ok_alert",false);
			
			sendOkTone= sp.getString("pref_send_ok_notification_tone", "content://settings/system/notification_sound");
			
			autoLogin = sp.getBoolean("pref_auto_login", true);

			// chooseLogin is read only here and decides whether a saved account logs in when the
			// service starts.
			chooseLogin=Integer.parseInt(sp.getString("pref_choose_login", "0"));
			
			showBuddyPresence = sp.getBoolean("pref_show_buddy_presence",
					true);
			
			saveMsgWay=Integer.parseInt(sp.getString("pref_save_msg_way", "1"));
			
			
			notificationTone= sp.getString("pref_notification_tone", "content://settings/system/notification_sound");
			
			
			receiveSmsWay = sp.getString("pref_receive_sms_way", "pop");
			
			
			notificationProfile = Integer.parseInt(sp.getString("pref_notification_profile", "-1"));
			
			
			loginType=autoLogoutPeriod==-1?0:Integer.parseInt(sp.getString("pref_login_type", "0"));
			
			ledAlert = sp.getBoolean("pref_led_alert", false);
				
			onlineToast=sp.getBoolean("pref_online_toast", true);
				
			// Set before the login message is posted, so a repeated start skips registration and
			// preference loading.
			started = true;

			// Logs in when chooseLogin is 1 or the intent asks for it with extra "l", but only
			// when a saved account exists.
			if ((chooseLogin==1 || 
					(intent != null && intent.getBooleanExtra("l", false)))&&account!=null) {
				Message msg = handler.obtainMessage(4);
				Bundle data = msg.getData();
				data.putString("cb", "com.norvezo.etfetion.service2main");
				// The "s" flag defaults to true when there is no intent or the extra is absent.
				data.putBoolean("s", intent == null || intent.getBooleanExtra("s", true));
				msg.sendToTarget();
			}
		}
		
		// Runs on every start, so a screen that starts the service always learns the current
		// connection state.
		broadcastState();
		
		if(!isOnline())
		{
			// Removes any leftover ongoing notification while not online.
			updateNotification(null);
		}
	}
	
	
	
	@Override
	public void onDestroy()
	{
		
		try {
			// The catch also covers the case where onStart never ran and the receiver was never
			// registered, which makes unregisterReceiver throw.
			unregisterReceiver(connectivityReceiver);
		} catch (Throwable e) {}
		
		started=false;
		
		if(session!=null) 
		{	
			session.logout();
		}
		// Quitting the looper ends the HandlerThread, and messages still queued, such as a delayed
		// relogin, are never handled.
		handler.getLooper().quit();
		
		super.onDestroy();
	}
	
	
	boolean shouldAutoRelogin()
	{
		// Relogin needs a session, auto login on, no auth failure and a period of 0 or at least 5;
		// for example, a period of 3 returns false and 10 returns true.
		return (session!=null && 
				(this.autoLogoutPeriod==0||this.autoLogoutPeriod>=5) && 
				this.autoLogin && !session.authFailed);
	}
	
	/*
	 * Login with the given account, creating a new session when needed.
	 */
	void loginWithAccount(String callbackActivity, String accountName, String accountPassword,
			String pid, String alg, String code)
	{
		// A non-null alg means continuing a verification on the current session. With no
		// session there is nothing to continue, so alg is dropped and a new session is
		// built below.
		if(alg!=null && session==null) alg=null;
		
		if(alg==null)
		{
			// A session that is online is logged out before it is replaced, so only one connection
			// stays open.
			if(isOnline()) session.logout();
			
			account = new User(accountName, accountPassword);
			if(config.needsUpdate())
			{
				ConfigSender.sendConfig(config, account);
				// Only the config is saved; passing null for the account leaves the stored account
				// as it is.
				saveSession(null, config);
			}
			session = new ChatClient(this, account, config,FetionUtils.buildDeviceInfo(this),loginType);
			session.listener=this;
		}
		
		// Either continues a pending verification with pid, alg and code, or starts the login on
		// the new session.
		VerifyResponse verifyResponse = session.loginWithVerify(pid, alg, code);
		
		if(config.needUpdate)
		{
			ConfigSender.sendConfig(config, account);
			config.needUpdate=false;
			saveSession(null, config);
		}
		
		// needBuddy is false, so receivers are told the outcome without being asked to reload
		// buddies.
		broadcastStatus(callbackActivity, verifyResponse, false);
	}
	
	/*
	 * Login or logout the current session.
	 */
	void setOnline(String callbackActivity, boolean online)
	{
		if(online)
		{
			// A login started this way carries no verification data and enables presence through
			// tcpOnly=true.
			login(callbackActivity, null, null, null, true);
		}
		else if(session!=null)
		{
			// With no session, a request to go offline does nothing.
			session.logout();
		}
	}
	
	/*
	 * Login to fetion. 
	 */
	int login(String callbackActivity, String pid, String alg,String code,boolean tcpOnly)
	{
		VerifyResponse verifyResponse;
		int resultCode = 200;
		boolean isLoging = false;
		
		if(session==null)
		{
			if(account==null) return -1;

			isLoging=true;
			
			if(config.needsUpdate())
			{
				ConfigSender.sendConfig(config, account);
				config.needUpdate=false;
				saveSession(null, config);
			}
			session = new ChatClient(this, account, config,FetionUtils.buildDeviceInfo(this),loginType);
			session.presenceEnabled=tcpOnly;
			session.listener=this;
			
			// The new session is filled from the local "cord" and "buddy" tables before the
			// network login, so cached groups and buddies are ready at once.
			BuddyDatabaseHelper helper =new BuddyDatabaseHelper(this, "fetion");
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query("cord", new String[]{"id","name"},null, null,null,null, null);
			// On an empty table moveToFirst fails and isAfterLast is true, so the loop below runs
			// zero times.
			cursor.moveToFirst();
			
			// Clearing first keeps contacts from an earlier fill from mixing with this one.
			session.contacts.clear();
			session.groups.clear();
			while(!cursor.isAfterLast())
			{
				session.groups.put(cursor.getString(0), cursor.getString(1));

				cursor.moveToNext();
			}
			cursor.close();
			
			cursor = db.query("buddy", FetionUtils.buddyColumns,null, null, null,null, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				Buddy buddy = FetionUtils.buddyFromCursor(cursor);
				session.addBuddy(buddy);
				cursor.moveToNext();
			}
			cursor.close();
			try {
				db.close();
			} catch (Exception e) {
				// Empty
			}
		}
		else
		{
			// The existing session is reused. Its presence takes the current loginType, which also
			// drives the status name and icon in the notification.
			session.presence=loginType;
			session.presenceEnabled=tcpOnly;
		}
		
		if (session.status != LoginStatus.ONLINE) {	
			// The connecting toast appears only when a new session was built here, not when an
			// existing one reconnects.
			if(isLoging&&onlineToast)
			{
				showToast("正在登录飞信...");
			}
			
			broadcastConnectionState("com.norvezo.etfetion.service2main", LoginStatus.LOGING);
			
			verifyResponse = session.loginWithVerify(pid, alg,code);
		
			if(config.needUpdate)
			{
				ConfigSender.sendConfig(config, account);
				config.needUpdate=false;
				saveSession(null, config);
			}
			
			if(verifyResponse.getStatus()==LoginStatus.ONLINE)
			{
				resultCode=200;
			}
			else
			{
				resultCode=verifyResponse.getCode();
				// 420 and 421 ask the user for a picture code, 401 reports a wrong password, and
				// 100 broadcasts nothing; any other code is reported as a failed login.
				if(resultCode==420 || resultCode==421)
				{
					broadcastVerification(callbackActivity, resultCode,
							verifyResponse.getPictureId(),verifyResponse.getErrorMessage(),verifyResponse.getImageData());
				}
				else if(resultCode==401)
				{
					broadcastConnectionState(callbackActivity, LoginStatus.PASSWORD_ERROR);
				}
				else if(resultCode!=100)
				{
					// A response still in LOGING is reported as LOGOUT, so the screen never waits
					// on a login that has ended.
					broadcastConnectionState(callbackActivity, verifyResponse.getStatus()==LoginStatus.LOGING ?
							LoginStatus.LOGOUT:verifyResponse.getStatus());
					showToast(FetionUtils.getLoginErrorMessage(verifyResponse));
				}
			}
		}
		
		return resultCode;
	}
	
	/*
	 * 重新获取验证码并广播
	 */
	int refreshVerification(String callbackActivity, String alg)
	{
		// Returns 500 when there is no session to ask for a new code.
		if(session==null) return 500;
		
		broadcastConnectionState("com.norvezo.etfetion.service2main", LoginStatus.LOGING);
		VerifyResponse verifyResponse = session.requestVerifyCode(alg);
		// Broadcast as code 421 whatever code the server returned; the real code is the return
		// value.
		broadcastVerification(callbackActivity, 421,
				verifyResponse.getPictureId(),verifyResponse.getErrorMessage(),verifyResponse.getImageData());
		return verifyResponse.getCode();
	}
	
	/*
	 * 保存一份消息副本, 替换之前保存的消息
	 */
	void savePendingMessage(Message msg)
	{
		// Only the latest message is kept, so a new save replaces the earlier one.
		pendingMessages.clear();
		Message copy = handler.obtainMessage();
		// A copy is needed because the Looper recycles the original Message once it has been
		// handled.
		copy.copyFrom(msg);
		pendingMessages.add(copy);
	}
	
	
	/*
	 * Broadcast login status to receivers with extra information. 
	 */
	void broadcastStatus(String callbackActivity,VerifyResponse status,boolean needBuddy) {

		Intent intent = new Intent();
		intent.setAction(callbackActivity);
		intent.putExtra("a", 1);
		intent.putExtra("status", status);
		intent.putExtra("extra", needBuddy);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	
	
	/**
	 * 显示提示
	 * @param msg
	 */
	void showToast(String msg)
	{
		// The text travels as obj with what 0 and both args 0.
		uiHandler.obtainMessage(0, 0,0, msg).sendToTarget();
	}
	
	
	/*
	 * Broadcast an action code to the callback receiver. 
	 */
	void broadcastStatusCode(String callbackActivity,int actionCode) {
		Intent intent = new Intent();
		intent.setAction(callbackActivity);
		intent.putExtra("action", actionCode);
		intent.putExtra("a", 4);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	/*
	 * 短信发送结果: 更新短信状态并提醒
	 */
	void onSmsSent(String callbackActivity, long smsId, int code)
	{
		int status = 128;
		// Any 2xx code counts as sent and stores status 0, for example 202 gives 0; everything
		// else, for example 486, keeps 128.
		if(code>=200 && code<300) status = 0;
		
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Ids of 0 or less skip the update; saveMsgWay 1 writes to the system SMS provider, 2
		// writes to the app's own "sms" table, and any other value writes nothing.
		if(smsId>0)
		{
			if(saveMsgWay==1)
			{
				getContentResolver().update(Uri.parse("content://sms/"), values, 
						"_id=?", new String[]{String.valueOf(smsId)});
			}
			else if(saveMsgWay==2)
			{
				SQLiteDatabase db = new BuddyDatabaseHelper(this, "fetion").getWritableDatabase();
				db.update("sms", values, "_id=?", new String[]{String.valueOf(smsId)});
				try {
					db.close();
				} catch (Exception e) {
					//Empty
				}
			}
		}
		
		// The "service2none" callback means no screen is waiting, so the user gets a toast instead
		// of a broadcast.
		if(callbackActivity.equals("com.norvezo.etfetion.service2none"))
		{
			showToast(status==0?"消息已成功发送":"对不起，未能发送消息，请重试");
		}
		else
		{
			Intent intent = new Intent();
			intent.setAction(callbackActivity);
			intent.putExtra("a", 2);
			intent.putExtra("status", code);
			intent.putExtra("id", smsId);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
		
		// Success gives a 200 ms vibration and failure a 500 ms one, each only when its alert
		// switch is on.
		if(status==0)
		{
			if(sendOkAlert)
			{
				if(sendOkVibrate) alerter.scheduleVibrate(200L);
				if(!StringUtils.isBlank(sendOkTone)) alerter.playSound(sendOkTone);
			}
		}
		else if(sendFailAlert)
		{
			if(sendFailVibrate) alerter.scheduleVibrate(500L);
			if(!StringUtils.isBlank(sendFailTone)) alerter.playSound(sendFailTone);
		}
	}
	
	/*
	 * 群发结果汇总
	 */
	void onGroupSmsSent(String[] receivers, String[] receiverNames, int[] codes, String body, boolean notify)
	{
		// Mismatched or missing arrays end the method silently, with no summary and no saved
		// messages.
		if(receiverNames==null || receivers==null || codes==null 
				|| receiverNames.length!=receivers.length || receiverNames.length!=codes.length) return;
		
		StringBuffer failed = new StringBuffer();
		StringBuffer succeeded = new StringBuffer();
		int failCount = 0;
		// For example, names A, B, C with codes 200, 500, 200 give succeeded "A;C;", failed "B;"
		// and failCount 1.
		for(int i=0;i<codes.length;i++)
		{
			int code = codes[i];
			if(code>=200 && code<300)
			{
				succeeded.append(receiverNames[i]).append(";");
			}
			else
			{
				failed.append(receiverNames[i]).append(";");
				failCount++;
			}
		}
		// Removes the trailing ';' left by the loop.
		if(failed.length()>0) failed.deleteCharAt(failed.length()-1);
		if(succeeded.length()>0) succeeded.deleteCharAt(succeeded.length()-1);
		
		String msg;
		// Empty arrays also take this branch, because failCount 0 equals codes.length 0.
		if(failCount==codes.length)
		{
			if(sendFailVibrate) alerter.scheduleVibrate(500L);
			msg = "群发失败，请稍候重试";
		}
		else if(failCount==0)
		{
			msg = "群发给以下好友成功:\r\n"+succeeded;
		}
		else
		{
			msg = "群发给以下好友成功:\r\n"+succeeded+"\r\n以下好友失败：\r\n"+failed;
		}
		
		// The summary is sent and the SmsInsertThread started only when notify is set.
		if(notify)
		{
			new SmsInsertThread(this, receivers, codes, body).start();
			Intent intent = new Intent();
			intent.setAction("com.norvezo.etfetion.service2main");
			intent.putExtra("a", 9);
			intent.putExtra("body", body);
			intent.putExtra("msg", msg);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Reports LOGOUT when no session exists.
	 */
	final void broadcastState() {
		broadcastConnectionState("com.norvezo.etfetion.service2main", session==null?
				LoginStatus.LOGOUT:session.status);
	}
	
	/*
	 * Broadcast login status to receivers. 
	 */
	private void broadcastConnectionState(String callbackActivity,LoginStatus state) {
		Intent intent = new Intent();
		intent.setAction(callbackActivity);
		intent.putExtra("a", 5);
		intent.putExtra("status", state);
		// Extra "p" carries the session's presence, or -1 when there is no session.
		intent.putExtra("p", session==null?-1:session.presence);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	/**
	 * Sends a=4 with a numeric status to the chat screen's action.
	 */
	void broadcastChatStatus(int status) {
		Intent intent = new Intent();
		intent.setAction("com.norvezo.etfetion.service2chat");
		intent.setPackage(getPackageName());
		intent.putExtra("a", 4);
		intent.putExtra("status", status);
		sendBroadcast(intent);
	}
	
	/**
	 * Sends a=11 with a numeric status to the add-buddy screen's action.
	 */
	void broadcastAddBuddyStatus(int status) {
		Intent intent = new Intent();
		intent.setAction("com.norvezo.etfetion.service2addbuddy");
		intent.setPackage(getPackageName());
		intent.putExtra("a", 11);
		intent.putExtra("status", status);
		sendBroadcast(intent);
	}
	
	/*
	 * 广播到主Activity要求输入验证码
	 */
	private void broadcastVerification(String callbackActivity,int code,String pid,String alg,byte[] image) {
		
		Intent intent = new Intent();
		intent.setAction(callbackActivity);
		intent.putExtra("a", 3);
		intent.putExtra("code", code);
		intent.putExtra("pid", pid);
		intent.putExtra("alg", alg);
		intent.putExtra("data", image);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	

	void saveSession(User account,ServerConfig config)
	{
		// Either argument may be null, and only the non-null ones are written; with both null
		// nothing is stored.
		if(account!=null||config!=null) 
		{
			SharedPreferences sp = getSharedPreferences("status", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			if(account!=null) 
			{
				// Both values are stored as JSON strings in the private "status" preferences;
				// commit writes synchronously before returning.
				editor.putString("account", account.toJson().toString());
				MainApplication.getInstance().setSession( account);
			}
			if(config!=null) editor.putString("config", config.toJson().toString());
			editor.commit();
		}
	}
	
	
	public final void updateNotification(User user)
	{
		long time;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		NotificationManager notifier = (NotificationManager)
			 getSystemService(Context.NOTIFICATION_SERVICE);

		 // Shows notification 1 only for a user with a non-zero id while the setting is on and a
		 // session exists; every other case cancels it.
		 if(user!=null&& user.getUserId()!=0 && showOnlineNotification && 
				 session!=null) {
			 Notification notification = new Notification();
			 notification.icon = R.drawable.status;
			 notification.flags=Notification.FLAG_ONGOING_EVENT;
			 
			 RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification); 
			 notification.contentView = remoteViews;
			 Intent intent = new Intent(this, MainActivity.class); 
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 
					 PendingIntent.FLAG_UPDATE_CURRENT); 
			 notification.contentIntent = pendingIntent;
			 // lastActivityTime is set when the session goes ONLINE.
			 time = lastActivityTime;
	   		 notification.tickerText="ET飞信精灵保持登录中("+
					Presence.statusName(session.presence)+")";
	   		 remoteViews.setTextViewText(R.id.text1, 
	   				 StringUtils.isBlank(user.getNickname())?"我":user.getNickname());
	   		 remoteViews.setTextViewText(R.id.tickertext, notification.tickerText);
	   		 String timeString ="最近活动 "+sdf.format(new Date(time));
	   		 // A positive period appends the idle-logout minutes, 0 appends a manual-logout note,
	   		 // and -1 appends nothing.
	   		 if(autoLogoutPeriod>0) timeString+="(闲置"+autoLogoutPeriod+"分自动注销)";
	   		 
	   		 remoteViews.setTextViewText(R.id.text2, autoLogoutPeriod==0?
	   				 (timeString+"(需手动注销)"):timeString);
	   		
	   		 Bitmap portrait = null;
	   		 if(user.hasPortrait())
	   		 	portrait = ImageFileUtils.loadCacheBitmap(this, user.getUserId(), false, true);
	   		 
	   		int image;
			// Presence 0, 100 and 600 pick their own icons; any other value shows the online icon.
			switch(session.presence)
			{
			case 0:
				image=R.drawable.status_hidden;
				break;
			case 100:
				image=R.drawable.status_away;
				break;
			case 600:
				image=R.drawable.status_busy;
				break;
			default:
				image=R.drawable.status_online;
				break;
			}
	   			 
			// Without a cached portrait, the layout keeps its default image.
			if(portrait!=null)
	   			 remoteViews.setImageViewBitmap(R.id.image1, portrait); 
			 remoteViews.setImageViewResource(R.id.image2, image);
	   			
	   		 notifier.notify(1, notification);
		 }
		 else 
		 {
			 notifier.cancel(1);
		 }
	}


	@Override
	public final void onNotify(String from, String body) {
		long now;
		boolean showNotification=true;
		int pageState;
		long id;
		// A sender is looked up in session contacts, then in the app cache, then in the database;
		// an unknown sender is dropped without saving the message.
		Buddy buddy = (Buddy) session.contacts.get(from);
		if(buddy==null)
		{
			// 检测是否已是好友
			buddy = MainApplication.getInstance().findBuddy(from);
			if(buddy==null)
			{
				buddy=FetionUtils.findBuddyByUri(this, from);
				if(buddy==null)
				{
					return;
				}
			}
			// Adding the buddy to the session skips the slower lookups for the next message from
			// this sender.
			session.addBuddy(buddy);
		}
		
		now = System.currentTimeMillis();
		// Save message.
		id = FetionUtils.insertSms(this, saveMsgWay,buddy.getDialNumber(), body, now,true);

		if(id>-1)
		{
			// 更新联系人最近活动时间
			if(System.currentTimeMillis()-buddy.getLastUpdateTime()>1000*60*1)
			{
				FetionUtils.markBuddyActive(this, from,saveMsgWay!=0);
				buddy.setLastUpdate(System.currentTimeMillis());
			}
				
			pageState = MainApplication.getInstance().pageState;
			
			// On pages 1, 2 and 4 the message is broadcast to the open screen with a=7; on any
			// other page it becomes a notification.
			showNotification=!(pageState==2||pageState==1
							|| pageState==4);
			if(!showNotification)
			{
				// 聊天界面
				Intent intent = new Intent();
				intent.setAction("com.norvezo.etfetion.service2all");
				intent.putExtra("a", 7);
				intent.putExtra("buddy", buddy);
				intent.putExtra("id", id);
				intent.putExtra("message", body);
				intent.putExtra("date",now);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				
			}
			else
			{
				// 通知栏通知
				alerter.notifyMessage(buddy, id, body, true, receiveSmsWay, notificationTone,notificationProfile,ledAlert);
			}
		}
	}

	/*
	 * 同步联系人成功
	 */
	@Override
	public synchronized final void onContactsLoaded(List buddies) {

		if(buddies ==null || buddies.size()==0 || account==null) return;
		Buddy buddy;
		String portraitCrc;

		BuddyDatabaseHelper helper =new BuddyDatabaseHelper(this, "fetion");
		SQLiteDatabase db = helper.getWritableDatabase();

		JSONArray array =new JSONArray();
		for(int i=0;i<buddies.size();i++)
		{
			buddy= (Buddy) buddies.get(i);

			Buddy dbbuddy =FetionUtils.findBuddyByUserId(this, buddy.getId());
			if(dbbuddy!=null)
			{
				portraitCrc=dbbuddy.getPortraitCrc();
				
				// 没有portrait
				if(!ImageFileUtils.cacheFileExists(this, buddy.getId(), false) 
						&& buddy.getPortraitCrc() != null) portraitCrc=null;
				
				// Downloads when the server CRC differs from the known one and is not "0".
				if(buddy.getPortraitCrc()!=null && 
						!buddy.getPortraitCrc().equals(portraitCrc)&&
						!buddy.getPortraitCrc().equals("0"))
					{
					byte[]	 image=session.fetchPortrait(buddy.getUri());
					ImageFileUtils.saveCacheBytes(this, buddy.getId(), image);
				}

				ContentValues values = new ContentValues();
				values.put("nickName", buddy.getNickname());
				values.put("localName", buddy.getLocalName());
				values.put("trueName", buddy.getTrueName());
				values.put("impresa", buddy.getImpresa());
				values.put("mobile", buddy.getNumber());
				values.put("domain", buddy.getExtrasJson());
				values.put("refusedSMSDate", buddy.getRefusedSmsDate());
				values.put("cordId", buddy.getCordId());
				values.put("portrait", buddy.getPortraitCrc());
	
				db.update("buddy", values, "userId=?", 
						new String[]{String.valueOf(buddy.getId())});
				
				JSONObject buddyObj = new JSONObject();
				try {
					buddyObj.put("uri", buddy.getUri());
					buddyObj.put("n", buddy.getNickname());
					buddyObj.put("i", buddy.getImpresa());
					buddyObj.put("m", buddy.getNumber());
					buddyObj.put("p", buddy.getPortraitCrc());
				} catch (JSONException e) {
					//Empty
				}
				// The JSON array broadcast with a=8 uses short keys: uri, n, i, m and p.
				array.put(buddyObj);
			}
		}
		try {
			db.close();
		} catch (Exception e) {
			//Empty
		}

		Intent intent = new Intent();
		intent.setAction("com.norvezo.etfetion.service2main");
		intent.putExtra("a", 8);
		intent.putExtra("buddies", array.toString());
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		
		MainApplication.getInstance().buddiesChanged = true;
	}

	/*
	 * 好友状态更新
	 */
	@Override
	public final void onPresenceChanged(List buddies) {
		// Does nothing when presence display is off, so buddyMap stays empty after the preference
		// handler clears it.
		if(!showBuddyPresence || buddies==null ||
			buddies.size()==0|| account==null) return;

		MainApplication androidApp=MainApplication.getInstance();
		String[] uris = new String[buddies.size()];
		Buddy buddy;
		for(int i=0;i<buddies.size();i++)
		{
			buddy= (Buddy) buddies.get(i);
			// Status 0 removes the entry, and any other status stores the presence under the
			// buddy's uri.
			if(buddy .getPresence().getStatus()==0)
			{
				androidApp.buddyMap.remove(buddy.getUri());
			}
			else
			{
				androidApp.buddyMap.put(buddy.getUri(), buddy.getPresence());
			}
			uris[i]=buddy.getUri();
		}

		androidApp.statusChanged=true;

		Intent intent = new Intent();
		intent.setAction("com.norvezo.etfetion.service2all");
		intent.putExtra("a", 13);
		intent.putExtra("uris", uris);
		intent.setPackage(getPackageName());

		sendBroadcast(intent);
	}

	/*
	 * 从好友列表中移除该用户
	 */
	@Override
	public final void onBuddyRemoved(long userId) {
		Buddy newBuddy =new Buddy();
		newBuddy.setId(userId);
		MainApplication.getInstance().buddiesChanged=true;
		// A Buddy carrying only the id is used as the key for removal.
		MainApplication.getInstance().buddies.remove(newBuddy);
		// Also removes the stored row through alerter, then tells all screens with a=14.
		alerter.deleteBuddy(userId);

		Intent intent = new Intent();
		intent.setAction("com.norvezo.etfetion.service2all");
		intent.putExtra("a", 14);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/*
	 * 联系人更新或者新添好友
	 */
	@Override
	public final void onContactsUpdated(boolean newly, Buddy... buddies) {

		if(buddies == null || account==null) return;

		// An empty update with contacts version 1 or lower still tells screens to load buddies,
		// since there is nothing to write.
		if(buddies.length==0)
		{
			if(account.getContactsVersionNumber() <= 1)
			{

				broadcastStatus("com.norvezo.etfetion.service2all", new VerifyResponse(LoginStatus.ONLINE), true);
				
			}
			return;
		}

		BuddyDatabaseHelper helper =new BuddyDatabaseHelper(this, "fetion");
		SQLiteDatabase db = helper.getWritableDatabase();

		// A full sync (newly false) first marks every buddy as relation -1 and blanks every group
		// name, and the rows then rewritten below get real values back.
		if(newly==false)
		{

			db.execSQL("update buddy set relation=-1");

			db.execSQL("update cord set name=null");

			int id=0;
			HashMap groupMap = session.groups;
			Cursor cursor;
			for(String s:  
				(Set<String>) groupMap.keySet())
			{
				// Groups with a null name are skipped and keep the blanked name.
				if(groupMap.get(s)==null) continue;

				try {
					id= Integer.parseInt(s);
				} catch (NumberFormatException e){
					// A non-numeric id takes the previous id plus one, so the order depends on
					// HashMap iteration; for example, "3" then "x" gives "x" the order 4.
					id ++;// 非数字分组ID时使用递增序号
				}

				ContentValues values = new ContentValues();
				values.put("id", s);
				values.put("name", (String) groupMap.get(s));
				cursor=db.query("cord", new String[]{"id"}, 
						"id=?", new String[]{s}, null, null, null);
				// New groups are inserted with their order in corder; existing ones keep their
				// order and only get id and name rewritten.
				if(cursor ==null || !cursor.moveToFirst())
				{
					if(cursor!=null) cursor.close();
					values.put("corder", id);
					db.insert("cord", null, values);
				}
				else
				{
					try {
						cursor.close();
					} catch (Exception e) {
						//Empty
					}
					db.update("cord", values, "id=?", new String[]{s});
				}
			}

			// 没有分组时创建默认分组
			if(groupMap.size()==0)
			{
				String groupId = session.createGroup("我的好友");
				if(groupId!=null)
				{
					alerter.addCord(groupId,"我的好友");
					MainApplication.getInstance().buddiesChanged=true;
					this.broadcastStatusCode("com.norvezo.etfetion.service2main", 
							13);
				}
			}
		}

		ContentValues values;
		Cursor cursor ;
		for(Buddy buddy: buddies)
		{
			values = new ContentValues();
			values.put("userId", buddy.getId());
			values.put("fetionId", buddy.getSipAccount());
			values.put("domain", buddy.getExtras());
			values.put("uri", buddy.getUri());
			values.put("relation", buddy.getType().getValue());
			values.put("cordId", buddy.getCordId());
			values.put("localName", buddy.getLocalName());

			cursor=db.query("buddy", new String[]{"userId"}, 
					"userId=?", new String[]{String.valueOf(buddy.getId())}, null, null, null);
			// An existing row is updated; a new row also gets zeroed activity, unread count and
			// refusal date.
			if(cursor !=null && cursor.moveToFirst())
			{
				try {
					cursor.close();
				} catch (Exception e) {
					//Empty
				}
				db.update("buddy", values, "userId=?", 
						new String[]{String.valueOf(buddy.getId())});
			}
			else
			{
				if(cursor!=null) cursor.close();
				values.put("lastAct", 0);
				values.put("unreadMsg", 0);
				values.put("refusedSMSDate", 0);

				long id = db.insert("buddy", null, values);

				// The new-friend toast appears only for incremental updates and only when the
				// insert succeeded.
				if(newly&&id>-1) showToast(
						buddy.getBestName()+"已成为您的新好友");
			}
		}
		try {
			db.close();
		} catch (Exception e) {
			//Empty
		}
		MainApplication.getInstance().buddiesChanged=true;

		// Incremental updates send code 11 to the main screen; a full sync tells all screens to
		// reload buddies.
		if(newly) {
				broadcastStatusCode("com.norvezo.etfetion.service2main", 
						11);
		} else {
				broadcastStatus("com.norvezo.etfetion.service2all", 
						new VerifyResponse(LoginStatus.ONLINE), true);
		}
	}

	@Override
	public final void onBuddyRequests(List buddies) {

		// Every request uses notification id 11 and request code 0 with FLAG_UPDATE_CURRENT, so
		// the last request replaces the earlier ones.
		if(buddies ==null|| buddies.size()==0) return;
		for (Object buddy2 : buddies) {
			Buddy buddy = (Buddy) buddy2;
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = new Notification(R.drawable.favicon_ns, "添加好友请求", System.currentTimeMillis());

			n.flags = Notification.FLAG_AUTO_CANCEL;

			Intent i = new Intent(this, BuddyRequestActivity.class);
			
			i.putExtra("buddy", buddy);
			
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);             
			PendingIntent contentIntent = PendingIntent.getActivity(this, 
					0, i, PendingIntent.FLAG_UPDATE_CURRENT);

			n.setLatestEventInfo(this, "添加好友请求",
					buddy.getBestName()+"请求添加好友", contentIntent);

			
			nm.notify(11, n);
		}
	}

	@Override
	public final void onAccountChanged(User user) {
		User old=FetionUtils.loadAccount(this);
		String resHash=old != null?old.getPortraitCrc():null;
		// The portrait is fetched only when its CRC differs from the saved account's and is not
		// "0".
		if(user.getPortraitCrc()!=null&&!user.getPortraitCrc().equals(resHash)
				&&! user.getPortraitCrc().equals("0"))
		{
		byte[] bytes=session.fetchPortrait(null);
		// An empty download clears the CRC, so the next account change tries again; a success
		// announces code 21.
		if(bytes==null||bytes.length == 0)
			user.setPortraitCrc(null);
		else {
			ImageFileUtils.saveCacheBytes(this, user.getUserId(), bytes);
			broadcastStatusCode("com.norvezo.etfetion.service2main", 
					21);
		}
		}

		// Saves the account together with the current config and refreshes the app's session copy.
		saveSession(user, config);
		// A period of -1 leaves the notification untouched.
		if(autoLogoutPeriod!=-1) updateNotification(user);
	}

	
	@Override
	public final void onStatusChanged(LoginStatus status) {
		// Events after the session has been cleared are ignored, with no broadcast.
		if(session==null) return;
		
		switch(status)
		{
		case ONLINE:
			if(onlineToast) showToast("飞信已登录");
			
			wasOnline=true;
			lastActivityTime=System.currentTimeMillis();
			
			// Posts what 20 after the session's heartbeat interval.
			handler.sendEmptyMessageDelayed(20, session.heartbeatInterval);
			
			updateNotification(account);
			break;
		case LOGING:
			break;
		default:
			// Every status other than ONLINE and LOGING clears cached presences and the
			// notification.
			MainApplication.getInstance().buddyMap.clear();
			MainApplication.getInstance().statusChanged=true;
			
			String tip;
			if(session.authFailed)
			{
				// 曾登录过才提示已注销
				if(wasOnline&&onlineToast) showToast("飞信已注销");
			}
			else
			{
				tip ="飞信未登录";
				
				if(shouldAutoRelogin())
				{
					// Posts the same what 20 after 10 seconds when relogin rules allow it.
					handler.sendEmptyMessageDelayed(20,10*1000);
					tip+=",10秒后尝试重新登录";
				}
				if(onlineToast) showToast(tip);
			}
			
			wasOnline=false;
			updateNotification(null);
			break;
		}

		// Every handled status, LOGING included, is passed to the main screen.
		broadcastConnectionState("com.norvezo.etfetion.service2main", status);
	}

	/*
	 * 更新账户的联系人版本并保存
	 */
	@Override
	public final void onContactsVersion(String version) {
		// The account is saved alone; the config passed as null stays as stored.
		account.updateContactsVersionIfNewer(version);
		saveSession(account, null);
	}
}
