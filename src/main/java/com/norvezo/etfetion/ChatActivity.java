/*
 * Shows one conversation with a single buddy, built from message records read either from the
 * system SMS provider or from a local "fetion" database, depending on the saveWay preference.
 * onCreate reads the settings and binds the views, then loadBuddy builds the adapter and loads the
 * newest page of history. loadMore pages back through older records. Sending writes a record
 * first, appends it to the in-memory messages list and then broadcasts a request naming
 * "service2chat" as the callback action. That action is one the receiver listens for between
 * onResume and onStop. Helper listener and runnable objects receive this activity and call back
 * into its package-private methods.
 */
package com.norvezo.etfetion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvezo.etfetion.db.BuddyDatabaseHelper;
import com.norvezo.etfetion.message.ChatMessage;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.Presence;
import com.norvezo.etfetion.model.User;
import com.norvezo.etfetion.service.FetionService;
import com.norvezo.etfetion.util.ImageFileUtils;
import com.norvezo.etfetion.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ChatActivity extends BaseActivity implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener, OnEmoticonSelectedListener {

	private static final String TABLE_NAME = "sms";

	/**
	 * Static formatters are shared by every instance; SimpleDateFormat is not thread-safe, so use
	 * them only from the UI thread.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd", Locale.getDefault());
	static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
			Locale.getDefault());

	/**
	 * Parsed from the pref_title_color string in onCreate and applied to the header texts and
	 * buttons.
	 */
	int titleColor;

	int chatColor;

	private User account;
	FetionUtils utils;

	private EmoticonPopup popupMenu;

	private ImageView portraitView;

	private TextView titleView;

	private TextView subtitleView;

	private ImageView iconView;

	private Button sendButton;

	private CustomerButton loadMoreButton;

	EditText inputText;

	TextView hintText;

	ListView listView = null;

	MessageAdapter adapter = null;

	/**
	 * Held oldest first: loadMore inserts older pages at index 0 and sendMessage appends at the
	 * end, and every change is followed by notifyDataSetChanged.
	 */
	ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();

	/**
	 * The load-more header is inflated without a fixed resource id, so onClick matches it through
	 * this value in its default branch.
	 */
	private int loadMoreId = 0;

	Buddy buddy = null;

	/**
	 * Guards scheduleRefresh so at most one delayed refresh is queued through it; cleared by
	 * resetRefresh or by loadBuddy.
	 */
	boolean refreshScheduled = false;

	/**
	 * When true, the send broadcast carries sms=true, and the hint and menu items switch to their
	 * SMS-mode variants.
	 */
	boolean smsMode = false;

	String notificationTone = null;

	boolean wifiOnly = false;

	boolean showPortrait = true;

	private boolean enterSend = false;

	boolean ledAlert = false, preLogin = false, smsAlerted = false;

	int transparency = 0x50;

	String chatStyle = "cstyle1";

	int centerSize = 18;

	private int titleSize = 20;

	int chatSize = 16;

	/**
	 * 2 selects the local database; any other value selects the system SMS provider, for reading,
	 * inserting and deleting.
	 */
	int saveWay = 1;

	int profileId = -1;

	boolean noAlert = false;

	private boolean layoutAnimation = true;

	/**
	 * Set to 70% of the display width on each configuration change.
	 */
	int listWidth = 0;

	/**
	 * Created once per activity and registered again in each onResume.
	 */
	private ChatMessageReceiver receiver = new ChatMessageReceiver(this);

	void resetRefresh() {
		refreshScheduled = false;
	}

	void disablePreLogin() {
		preLogin = false;
	}

	void markSmsAlerted() {
		smsAlerted = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		utils = new FetionUtils(this);
		// 读取参数设置
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(this);
		notificationTone = preference.getString("pref_notification_tone",
				"content://settings/system/notification_sound");
		wifiOnly = preference.getBoolean("pref_network_wifi_only", false);
		enterSend = preference.getBoolean("pref_enter_send", false);
		showPortrait = preference.getBoolean("pref_chat_show_portrait", true);
		ledAlert = preference.getBoolean("pref_led_alert", false);
		preLogin = preference.getBoolean("pref_pre_login", false);
		smsAlerted = preference.getBoolean("pref_fetion_sms_alerted", false);
		// 聊天窗口参数
		chatStyle = preference.getString("pref_chat_style", "cstyle1");
		// Unparsable colour strings fall back to a default inside parseColorOrDefault rather than
		// failing here.
		titleColor = FetionUtils.parseColorOrDefault(this, preference
				.getString("pref_title_color", "white"));
		chatColor = FetionUtils.parseColorOrDefault(this, preference
				.getString("pref_chat_colour", "black"));
		// These size and mode preferences are stored as strings and parsed with Integer.parseInt,
		// so they must hold numeric text or onCreate throws NumberFormatException.
		centerSize = Integer.parseInt(preference.getString("pref_center_size",
				"18"));
		// 标题字体大小
		titleSize = Integer
				.parseInt(preference.getString("pref_title_size", "20"));

		chatSize = Integer.parseInt(preference.getString("pref_chat_size",
				"16"));
		// 保存短信
		saveWay = Integer.parseInt(preference.getString("pref_save_msg_way",
				"1"));
		transparency = preference.getInt("pref_chat_transparency", 0x50);
		profileId = Integer.parseInt(preference.getString(
				"pref_notification_profile", "-1"));
		noAlert = preference.getBoolean("pref_chat_no_alert", false);
		layoutAnimation = preference.getBoolean("pref_layout_animation", true);
		MainApplication.getInstance().titleTransparency = preference.getInt(
				"pref_transparency", 80);

		// 获取当前登录的用户信息
		account = FetionUtils.getAccount(this);
		// Everything below, including the portrait lookup in loadBuddy, assumes a logged-in
		// account, so without one the activity closes before any view is bound.
		if (account == null) {
			finish();
			return;
		}

		if (layoutAnimation) {
			RelativeLayout container = (RelativeLayout) this
					.findViewById(R.id.chat_container);
			LayoutAnimationController controller = AnimationUtils
					.loadLayoutAnimation(this, R.anim.slide_in_bottom);
			container.setLayoutAnimation(controller);
		}

		// 显示窗口
		onConfigurationChanged(getResources().getConfiguration());
		// 绑定消息列表
		listView = (ListView) findViewById(R.id.chat_list);
		// The header must be added here, before loadBuddy calls setAdapter, because older ListView
		// versions reject addHeaderView after an adapter is set.
		listView.setDividerHeight(0);
		listView.setOnCreateContextMenuListener(this);
		listView.setOnItemClickListener(this);
		loadMoreButton = (CustomerButton) getLayoutInflater().inflate(
				R.layout.background_button, null);
		loadMoreButton.setText("加载更早的消息");
		// 42 is in dp and is converted to pixels with the screen density, e.g. density 1.5 gives
		// 63 px.
		loadMoreButton.setHeight((int) (42 * getResources()
				.getDisplayMetrics().density));
		loadMoreButton.setBackgroundResource(R.drawable.background_btn);
		listView.addHeaderView(loadMoreButton);
		loadMoreButton.setOnClickListener(this);
		loadMoreId = loadMoreButton.getId();

		findViewById(R.id.chat_select_cancel).setOnClickListener(this);
		findViewById(R.id.chat_select_multiselect).setOnClickListener(this);
		findViewById(R.id.chat_select_delete).setOnClickListener(this);

		portraitView = (ImageView) this.findViewById(R.id.chat_portrait);
		portraitView.setOnClickListener(this);
		iconView = (ImageView) this.findViewById(R.id.chat_status);
		titleView = (TextView) this.findViewById(R.id.chat_title);
		subtitleView = (TextView) this.findViewById(R.id.chat_subtitle);
		Button toggleButton = (Button) this.findViewById(R.id.chat_toggle);
		toggleButton.setOnClickListener(this);
		Button options = (Button) this.findViewById(R.id.chat_options);
		options.setOnClickListener(this);
		sendButton = (Button) this.findViewById(R.id.chat_send);
		sendButton.setOnClickListener(this);
		sendButton.setOnLongClickListener(this);
		inputText = (EditText) this.findViewById(R.id.chat_input);
		inputText.setOnCreateContextMenuListener(this);
		// The editor-action listener is attached only when the enter-to-send preference is on;
		// otherwise Enter behaves normally.
		if (enterSend)
			inputText
					.setOnEditorActionListener(new ChatEditorActionListener(
							this));
		inputText.addTextChangedListener(new ChatInputWatcher(this, this));
		hintText = (TextView) this.findViewById(R.id.chat_hint);
		sendButton.setTextColor(titleColor);
		options.setTextColor(titleColor);
		titleView.setTextColor(titleColor);
		// The subtitle uses the title colour with alpha 200, so it looks slightly faded.
		subtitleView.setTextColor(FetionUtils.withAlpha(titleColor, 200));
		hintText.setTextColor(titleColor);

		titleView.setTextSize(titleSize);
		toggleButton.setTextSize(titleSize);
		toggleButton.setTextColor(titleColor);
		sendButton.setTextSize(titleSize);
		options.setTextSize(titleSize);
		// Sizes are offsets from the preferences: with the defaults, the subtitle is 20-4=16 and
		// the hint is 18-6=12.
		subtitleView.setTextSize(titleSize - 4);
		hintText.setTextSize(centerSize - 6);

		// Runs last because it writes into inputText, titleView, subtitleView and listView, which
		// must already be found.
		loadBuddy(getIntent());

		if (com.renyet.g.a(this).C()) {
			View v = findViewById(R.id.chat_ye_white);
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(this);
		}
	}

	/**
	 * Flips the adapter between normal and checkbox mode and swaps the bottom toolbars to match.
	 * While selecting, transcript mode is NORMAL so the list does not jump to the bottom as items
	 * are ticked. Leaving select mode restores ALWAYS_SCROLL, so new messages stay in view.
	 */
	private void toggleMultiSelect() {
		adapter.setSelectMode(!adapter.isSelectMode());
		adapter.notifyDataSetChanged();
		View operations = findViewById(R.id.chat_select_operations);
		View standard = findViewById(R.id.chat_standard_operations);
		if (adapter.isSelectMode()) {
			operations.setVisibility(View.VISIBLE);
			standard.setVisibility(View.GONE);
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		} else {
			operations.setVisibility(View.GONE);
			standard.setVisibility(View.VISIBLE);
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
	}

	/**
	 * Request codes 2, 3 and 5 used by these openers are matched in onActivityResult, which
	 * inserts the returned text.
	 */
	final void openContacts() {
		Intent intent = new Intent(this, ContactListActivity.class);
		startActivityForResult(intent, 2);
	}

	void openBlessings() {
		startActivityForResult(new Intent(this, BlessCatActivity.class), 3);
	}

	void openCommonPhrases() {
		startActivityForResult(new Intent(this, CommonPhraseActivity.class), 5);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 加载联系人
		loadBuddy(intent);
	}

	/**
	 * A mode hint is produced only when a buddy exists and has not refused SMS (refused date 0);
	 * otherwise the generic prompt is used. Because a hint is invisible while the box has text,
	 * the same hint is also toasted when the input is non-empty.
	 */
	private void updateHint() {
		String hint = null;
		if (buddy != null) {
			if (buddy.getRefusedSmsDate() == 0) {
				if (smsMode) {
					hint = "当前为飞信短信模式";
				} else {
					hint = "当前为飞信模式";
				}
			}
		}
		inputText.setHint(hint == null ? "输入发送内容" : hint);
		if (hint != null && inputText.getText().toString().length() > 0) {
			utils.showToast(hint);
		}
	}

	/**
	 * Called from onCreate and onNewIntent, so it must fully reset per-buddy state: buddy, SMS
	 * mode, draft text, message list, adapter, header and refresh timer. With no "buddy" extra,
	 * only the send button is disabled, and the next onResume finishes the activity.
	 */
	private void loadBuddy(Intent intent) {
		buddy = (Buddy) intent
				.getSerializableExtra("buddy");
		smsMode = intent.getBooleanExtra("sms", false);
		updateHint();
		// 读取上次未发送完成的消息体
		SharedPreferences preference = getSharedPreferences("status",
				Context.MODE_PRIVATE);
		// The draft is saved under a single key in onPause, not one per buddy, so it is restored
		// into whichever conversation opens next.
		String cachedBody = preference.getString("lastChatBody", "");
		inputText.setText(cachedBody);
		// 把光标移动到文字最后
		inputText.setSelection(inputText.getText().toString().length());
		// Cleared before the new adapter is built so a buddy switched in through onNewIntent never
		// shows the previous buddy's history.
		messages.clear();
		if (buddy != null) {
			// 创建自定义的适配器，以便用自定义的布局显示信息
			Bitmap bPortrait = ImageFileUtils.loadCacheBitmap(this,
					buddy.getId(), false, true);
			Bitmap oPortrait = ImageFileUtils.loadCacheBitmap(this,
					account.getUserId(), false, true);
			// The adapter gets the buddy's and the account's cached portraits; either may be null
			// if nothing is cached.
			adapter = new MessageAdapter(this, this, bPortrait, oPortrait);

			// 绑定消息的适配器

			listView.setAdapter(adapter);

			// 显示当前好友的头像
			Bitmap pBitmap = ImageFileUtils.loadCacheBitmap(this, buddy.getId(),
					false, true);
			if (pBitmap != null) {
				portraitView.setImageBitmap(pBitmap);
			}

			titleView.setText("与" + buddy.getBestName() + "聊天");
			subtitleView
					.setText(buddy.getImpresa() == null ? "" : buddy.getImpresa());

			// 加载聊天记录
			loadMore(false);
			// 启动定时刷新
			refreshScheduled = false;
			// The flag is forced off first so a flag left set by the previous buddy cannot stop
			// this buddy's refresh from being queued.
			scheduleRefresh();
			// getCount includes the header row, so this targets the last message; the scroll is
			// posted so it runs after the list has laid out.
			scrollToPosition(listView.getCount());
			// 需要时则清除消息提示
			if (intent.getBooleanExtra("clear", false)) {
				// Only when the intent asks for it, this buddy's unread count is cleared and the
				// service is started.
				utils.resetUnread(buddy.getUri(), false);
				startService(new Intent(this, FetionService.class));
			}
		} else {
			sendButton.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 接收Service广播
		try {
			// The receiver takes both chat-specific and broadcast-to-all actions from the service.
			// Registration errors are swallowed, and onStop likewise ignores unregister errors.
			IntentFilter filter = new IntentFilter(
					"com.norvezo.etfetion.service2chat");
			filter.addAction("com.norvezo.etfetion.service2all");
			registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
		// 记录当前程序状态
		MainApplication application = MainApplication.getInstance();
		// pageState 2 marks the chat page as visible while the activity is in front; onPause sets
		// it back to 0.
		utils.clearNotifications();
		application.unreadCount = 0;
		application.pageState = 2;
		if (buddy == null) {
			// 退出Activity
			finish();
		} else {
			updateStatusIcon();
		}

		// 尚未提示过飞信短信，且当前聊天的好友在线时，显示提示对话框
		if (!smsAlerted && buddy != null && (buddy.getRefusedSmsDate() == 0)
				&& buddy.getPresence().getStatus() > 0) {
			// Shown on each resume until smsAlerted becomes true, and only when the buddy accepts
			// SMS and has a presence status above 0.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("温馨提醒");
			TextView mView = (TextView) LayoutInflater.from(ChatActivity.this)
					.inflate(R.layout.message_linker, null);
			dialogBuilder.setView(mView);
			dialogBuilder.setPositiveButton("我知道了",
					new ChatSmsAlertListener(this));
			AlertDialog dialog = dialogBuilder.show();

			String message = "您的好友当前为在线模式，默认将以飞信信息发送至对方客户端！若对方是移动飞信号，您也可"
					+ "长按发送键切换为飞信短信模式，信息将会强制发送至对方手机！\n飞信与飞信短信的详细区别";
			// Each phrase is located with indexOf and styled only if found, so editing the message
			// text cannot throw; the first phrase is coloured red.
			SpannableString ss = new SpannableString(message);
			String span = "长按发送键";
			int index = message.indexOf(span);
			if (index >= 0) {
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
				ss.setSpan(fcs, index, index + span.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			span = "飞信与飞信短信的详细区别";
			index = message.indexOf(span);
			if (index >= 0) {
				DialogLinkSpan us = new DialogLinkSpan(this, dialog);
				// ClickableSpan-based links receive taps only when the TextView uses
				// LinkMovementMethod, so this is set together with the span.
				mView.setMovementMethod(LinkMovementMethod.getInstance());
				ss.setSpan(us, index, index + span.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mView.setText(ss);
		}
	}

	/**
	 * 显示飞信与飞信短信的区别说明
	 */
	void showSmsDifferenceDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("飞信与飞信短信");
		TextView mView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.message_linker, null);
		mView.setText("飞信与飞信短信都属于中国移动飞信服务！\n飞信：对方登录客户端时发送\n飞信由对方客户端接收，对方没登录客户端时发送至对方手机。\n飞信短信：对方登录客户端时发送飞信短信会强制发送至对方手机。");
		dialogBuilder.setView(mView);
		dialogBuilder.setPositiveButton("我知道了", null);
		dialogBuilder.show();
	}

	/**
	 * getIconResource returns a drawable id for the presence status; a value of 0 or below means
	 * no icon, and the view is hidden.
	 */
	final void updateStatusIcon() {
		int icon = FetionUtils.getIconResource(buddy.getPresence().getStatus());
		if (icon > 0) {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(icon);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		// 暂存消息体
		String body = inputText.getText().toString();
		SharedPreferences preference = getSharedPreferences("status",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("lastChatBody", body);
		editor.commit();

		super.onPause();
		MainApplication.getInstance().pageState = 0;
	}

	@Override
	protected void onStop() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, e.g. when registration in onResume failed, so the error is ignored.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Drops the window's reference to its background drawable before destruction.
		getWindow().setBackgroundDrawable(null);
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("选择操作");
		// The input box and the message list share this callback. Input items use ids 7, 8 and 10,
		// and message items use the rest. "Paste" is offered only when the clipboard holds
		// non-empty text.
		if (v.getId() == R.id.chat_input) {
			menu.add(0, 7, 0, "插入...");
			menu.add(0, 8, 0, "清空输入框");
			ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			CharSequence clip = clipboard.getText();
			if(clip != null && clip.length() > 0)
				menu.add(0, 10, 0, "粘帖");
		} else {
			menu.add(0, 1, 0, "复制内容");
			menu.add(0, 2, 0, "复制内容至输入框");
			menu.add(0, 5, 0, "短信重发");
			// Calling is offered only when the buddy has a non-blank number.
			if (!StringUtils.isBlank(buddy.getNumber()))
				menu.add(0, 6, 0, "拨打电话");
			menu.add(0, 9, 0, "信息详情");
			menu.add(0, 3, 0, "删除信息");
			menu.add(0, 4, 0, "删除全部信息");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// For menus opened on the input box this info is not an adapter row and is only read in
		// the else branch below, where a list row was long-pressed.
		AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int id = item.getItemId();
		if (id == 7) {
			showOptionsDialog();
		} else if (id == 8) {
			inputText.setText("");
		} else if (id == 10) {
			ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			insertText(clipboard.getText().toString());
		} else {
			// The list position counts the load-more header, so it is shifted to a message index,
			// e.g. row 3 with one header becomes messages index 2.
			int position = mInfo.position - listView.getHeaderViewsCount();
			switch (id) {
			case 1:
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(adapter.getMessage(position).getContent());
				utils.showToast("内容已复制到系统剪贴板");
				break;
			case 2:
				inputText.setText(adapter.getMessage(position).getContent());
				break;
			case 3:
				confirmDelete(position);
				break;
			case 4:
				confirmDelete(-1);
				break;
			case 7:
				openContacts();
				break;
			case 5:
				utils.sendSms(buddy.getDialNumber(), adapter.getMessage(position)
						.getContent());
				break;
			case 6:
				utils.dialPhone(buddy.getNumber());
				break;
			case 9:
				ChatMessage message = adapter.getMessage(position);
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
				mBuilder.setTitle("信息详情");
				StringBuilder builder = new StringBuilder();
				builder.append("类型:\t");
				// Records marked as from the service are labelled as Fetion messages and all
				// others as SMS. Type 1 is shown as "from" and any other type as "sent to".
				if (message.isFromService())
					builder.append("飞信\r\n");
				else
					builder.append("短信\r\n");
				if (!StringUtils.isBlank(message.getPhone())) {
					if (message.getType() == 1)
						builder.append("来自:\t");
					else
						builder.append("发至:\t");
					builder.append(message.getPhone()).append("\r\n");
				}
				builder.append("日期:\t")
						.append(
								new SimpleDateFormat("yyyy/MM/dd E",
										Locale.getDefault()).format(new Date(
										message.getTime()))).append("\r\n");
				builder
						.append("时间:\t")
						.append(
								new SimpleDateFormat("HH:mm:ss", Locale
										.getDefault()).format(new Date(message
										.getTime())));
				mBuilder.setMessage(builder.toString());
				mBuilder.setPositiveButton("确认", null);
				mBuilder.show();
				break;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Also called directly from onCreate before listView is found, so it must not touch the
		// list. An open popup is shown again so it lays out for the new orientation, and the
		// window background is chosen by portrait versus landscape. listWidth is then recomputed,
		// e.g. 480 px wide gives 336.
		super.onConfigurationChanged(newConfig);
		// 需要重新弹出新窗口
		if (popupMenu != null && popupMenu.showing)
			popupMenu.show(findViewById(R.id.chat_container));

		FetionUtils
				.setWindowBackground(
						this,
						newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

		View[] components = new View[] {
				findViewById(R.id.chat_nav_background),
				findViewById(R.id.chat_standard_operations),
				findViewById(R.id.chat_nav_toggle) };
		// 设置透明度
		FetionUtils.applyAlpha(components);
		listWidth = getWindowManager().getDefaultDisplay().getWidth() * 7 / 10;
	}

	/**
	 * Requires a buddy; loadBuddy leaves buddy null when the intent has none.
	 */
	String getBuddyUri() {
		return buddy.getUri();
	}

	/**
	 * Returns up to 21 records for the given addresses, oldest first, skipping the newest
	 * `location` rows already loaded. The limit is sent as part of the sort clause, "date desc
	 * limit 21 offset N", for both the provider and the local database. Provider failures are
	 * swallowed and yield an empty list.
	 */
	private ArrayList queryMessages(final String[] addr, final int location) {
		ArrayList array = new ArrayList();
		Calendar calendar = Calendar.getInstance();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String limit = "date desc limit 21 offset " + location;
		if (saveWay == 2) {
			db = new BuddyDatabaseHelper(this, "fetion").getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] { "_id", "address",
					"body", "date", "type", "status" }, buildSelection(addr),
					addr, null, null, limit);
		} else {
			try {
				cursor = getContentResolver().query(
						Uri.parse("content://sms/"),
						new String[] { "_id", "address", "body", "date",
								"type", "status", "protocol" },
						buildSelection(addr), addr, limit);
			} catch (Exception e) {
			}
		}
		if (cursor != null) {
			// Rows arrive newest first, so walking from the last row backwards builds the list
			// oldest first. On an empty cursor, moveToLast leaves it before the first row and the
			// loop does not run.
			cursor.moveToLast();
			long lastDay = 0;
			while (!cursor.isBeforeFirst()) {
				int id = cursor.getInt(0);
				String address = cursor.getString(1);
				String body = cursor.getString(2);
				long date = cursor.getLong(3);
				int type = cursor.getInt(4);
				int status = cursor.getInt(5);
				// 生成对应的消息
				ChatMessage msg = new ChatMessage();
				msg.setRemoteId(id);
				msg.setType(type);
				msg.setPhone(address);
				msg.setContent(body);
				msg.setTime(date);
				msg.setStatus(status);
				// The local table has no protocol column, so its rows get the fixed code 10;
				// provider rows take column 6.
				if (saveWay == 2)
					msg.setCode(10);
				else
					msg.setCode(cursor.getInt(6));
				calendar.setTimeInMillis(msg.getTime());
				// Calendar days are keyed as year*10000 + day-of-year, e.g. year Y, day 33 gives
				// Y*10000+33. The first message of each new key is flagged to show a date divider.
				long day = calendar.get(Calendar.YEAR) * 10000
						+ calendar.get(Calendar.DAY_OF_YEAR);
				// 要显示日期标志
				if (day != lastDay) {
					msg.setFlagged(true);
					lastDay = day;
				}
				array.add(msg);
				cursor.moveToPrevious();
			}
			cursor.close();
			if (db != null)
				try {
					db.close();
				} catch (Exception e) {
				}
		}
		return array;
	}

	/**
	 * Queues one refresh on the list view 60 seconds later. Later calls do nothing until the flag
	 * is cleared, so repeated sends or deletes do not stack runnables.
	 */
	final void scheduleRefresh() {
		if (!refreshScheduled) {
			refreshScheduled = true;
			listView.postDelayed(new ChatRefreshRunnable(this), 60L * 1000L);
		}
	}

	/**
	 * A position of -1 asks to delete the whole conversation; any other value is a messages index
	 * passed to the confirm listener.
	 */
	private void confirmDelete(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_dialog_alert);
		builder.setTitle("删除确认");
		builder.setMessage(position == -1 ? "确认删除与该好友的全部信息？" : "确认删除该信息？");
		builder.setPositiveButton("确认", new ChatChoiceListener(this, position));
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * 删除指定位置的消息
	 * 
	 * @param position - 消息在列表中的位置
	 * 
	 * @return 返回是否删除
	 */
	boolean deleteMessage(int position) {
		ChatMessage message = adapter.getMessage(position);
		if ((message.getRemoteId() > -1L ? FetionUtils.deleteSms(this,
				saveWay, message.getRemoteId()) : 0) > 0
				|| message.getRemoteId() <= -1L) {
			messages.remove(position);
			adapter.notifyDataSetChanged();
			scheduleRefresh();
			return true;
		}
		return false;
	}

	/**
	 * Builds a placeholder clause for binding the address array: one address gives "address=?",
	 * and three give "address in(?,?,?)".
	 */
	private static String buildSelection(String addr[]) {
		String sel = null;
		if (addr.length != 1) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("address in(");
			for (int i = 0; i < addr.length; i++) {
				buffer.append("?");
				if (i < addr.length - 1)// 不是最后一个
				{
					buffer.append(",");
				} else {
					buffer.append(")");
				}
			}
			sel = buffer.toString();
		} else {
			sel = "address=?";
		}
		return sel;
	}

	/**
	 * 删除与指定好友相关的消息记录
	 * 
	 * @param addr - 好友联系方式
	 * 
	 * @return 返回是否删除
	 */
	boolean deleteMessages(String[] addr) {
		int cnt = 0;
		if (saveWay == 2) {
			SQLiteDatabase db = new BuddyDatabaseHelper(this, "fetion")
					.getWritableDatabase();
			cnt = db.delete(TABLE_NAME, buildSelection(addr), addr);
			try {
				db.close();
			} catch (Exception e) {
			}
		} else {
			cnt = getContentResolver().delete(Uri.parse("content://sms/"),
					buildSelection(addr), addr);
		}
		boolean deleted = false;
		if (cnt > 0) {
			messages.clear();
			loadMoreButton.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			deleted = true;
		}
		return deleted;
	}

	/**
	 * 更新已发送消息的状态
	 * 
	 * @param id - 消息的记录编号
	 * @param status - 新的状态
	 * 
	 * @return 返回是否找到对应的消息
	 */
	boolean updateMessageStatus(long id, int status) {
		for (int i = messages.size() - 1; i >= 0; i--) {
			ChatMessage message = messages.get(i);
			if (message == null || message.getType() != 2
					|| message.getRemoteId() != id) {
				continue;
			}
			if (id == 0L) {
				message.setRemoteId(-1L);
			}
			message.setStatus(status);
			adapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	/**
	 * 发送聊天消息
	 */
	final void sendMessage() {
		// Trimmed text of 0 or more than 350 characters is rejected with a shake animation, and
		// nothing is stored or sent.
		String cmd = inputText.getText().toString();
		cmd = cmd.trim();
		if (cmd.length() == 0 || cmd.length() > 350) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.wrong_shake);
			inputText.startAnimation(animation);
		} else {
			if (utils.checkNetwork(wifiOnly, true, false)) {
				ChatMessage msg = new ChatMessage();
				msg.setPhone(buddy.getDialNumber());
				msg.setContent(cmd);
				msg.setTime(System.currentTimeMillis());
				// New outgoing messages start as type 2, status 64, code 10; updateMessageStatus
				// later changes the status when matched by record id.
				msg.setStatus(64);
				msg.setType(2);
				msg.setCode(10);
				// The record is stored before anything is shown. A negative id means the insert
				// failed: the message is neither listed nor broadcast, and the input keeps its
				// text.
				long id = FetionUtils.insertSmsRecord(this, saveWay, msg
						.getPhone(), msg.getContent(), msg.getTime(), msg
						.getStatus(), msg.getType(), true);
				if (id > -1) {
					msg.setRemoteId(id);
					// A day divider is set only when the previous message is on another day; the
					// first message of an empty list is not flagged here.
					if (messages.size() > 0
							&& FetionUtils.compareDays(msg.getTime(),
									messages.get(messages.size() - 1)
											.getTime()) != 0) {
						msg.setFlagged(true);
					}
					messages.add(msg);
					adapter.notifyDataSetChanged();
					scheduleRefresh();
					scrollToPosition(listView.getCount());
					// The buddy is marked active at most once per 60 seconds, however many
					// messages are sent in that time.
					if ((System.currentTimeMillis() - buddy.getLastUpdateTime()) > 60000) {
						FetionUtils
								.markBuddyActive(this, buddy.getUri(), false);
						buddy.setLastUpdate(System.currentTimeMillis());
					}
				}
				if (id > -1) {
					// The record id travels with the request so the status later reported for it
					// can be matched by updateMessageStatus.
					Intent intent = new Intent();
					intent.setAction("com.norvezo.etfetion.any2service");
					intent.putExtra("cb", "com.norvezo.etfetion.service2chat");
					intent.putExtra("a", 2);
					intent.putExtra("uri", buddy.getUri());
					intent.putExtra("msg", msg.getContent());
					intent.putExtra("sms", smsMode);
					intent.putExtra("id", id);
					sendBroadcast(intent);
					// 清除输入框中的值
					inputText.setText("");
				}
			}
		}
	}

	private void showOptionsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_dialog_alert);
		builder.setTitle("请选择");
		builder.setSingleChoiceItems(new InsertMenuAdapter(this), -1,
				new ChatMenuListener(this));
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	void openLongText() {
		Intent intent = new Intent(this, LongTextActivity.class);
		intent.putExtra("body", inputText.getText().toString());
		startActivityForResult(intent, 4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_options:
			showOptionsDialog();
			break;
		case R.id.chat_send:
			sendMessage();
			break;
		// Asks for confirmation with the number of ticked messages; with none ticked, only a toast
		// is shown.
		case R.id.chat_select_delete:// 删除
		{
			List result = adapter.getSelectedItems();
			if (result.size() == 0) {
				utils.showToast("请勾选需要删除的信息");
			} else {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
				mBuilder.setIcon(R.drawable.ic_dialog_alert);
				mBuilder.setTitle("删除确认");
				mBuilder.setMessage("确认删除所选的" + result.size() + "条信息？");
				mBuilder
						.setPositiveButton("确认", new ChatDeleteListener(this,
								result));
				mBuilder.setNegativeButton("取消", null);
				mBuilder.show();
			}
			break;
		}
		case R.id.chat_select_cancel:// 取消
		{
			// Unticks every message but leaves select mode on; leaving it is done by the
			// multiselect button or Back.
			Iterator iter = messages.iterator();
			while (iter.hasNext()) {
				ChatMessage msg = (ChatMessage) iter.next();
				if (msg.isSelected())
					msg.setSelected(false);
			}
			adapter.notifyDataSetChanged();
			break;
		}
		case R.id.chat_select_multiselect:
			toggleMultiSelect();
			break;
		case R.id.chat_portrait:
			// The contact card needs API level 5 or higher and a non-blank number; otherwise the
			// tap does nothing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR
					&& !StringUtils.isBlank(buddy.getNumber()))
				ContactHelper.showContactCard(this, v, buddy.getNumber(), buddy
						.getBestName());
			break;
		case R.id.chat_toggle:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.chat_ye_white:
			com.renyet.g.a(this);
			com.renyet.g.a(this, false);
			break;
		default:
			if (v.getId() == loadMoreId)
				loadMore(true);
			break;
		}
	}

	/**
	 * Loads the next older page before messages.get(0). Asking for 21 rows detects whether more
	 * exist: fewer than 21 means this is the last page, and the button is hidden. Otherwise the
	 * extra, oldest row is dropped and the new first row is flagged. For example, 21 rows returned
	 * leave 20 inserted with the button still shown.
	 */
	void loadMore(boolean manual) {
		ChatMessage msg = null;
		if (messages.size() > 0)
			msg = messages.get(0);
		ArrayList array = queryMessages(buddy.getNumbers(), messages.size());
		if (array.size() < 21) {
			loadMoreButton.setVisibility(View.GONE);
		} else {
			array.remove(0);
			((ChatMessage) array.get(0)).setFlagged(true);
			loadMoreButton.setVisibility(View.VISIBLE);
		}
		if (array.size() > 0) {
			// If the newest new row falls on the same day as the previous first message, that
			// message's date divider would repeat the day, so its flag is removed.
			if (msg != null
					&& FetionUtils.compareDays(((ChatMessage) array.get(array
							.size() - 1)).getTime(), msg.getTime()) == 0) {
				msg.setFlagged(false);
			}
			messages.addAll(0, array);
			adapter.notifyDataSetChanged();
			if (manual) {
				// After a manual load, the list moves near the old top instead of jumping, e.g. 20
				// new rows and 8 visible children give 20-8+4=16, clamped at 0.
				int selection = array.size() - listView.getChildCount() + 4;
				scrollToPosition(selection < 0 ? 0 : selection);
			}
		}
	}

	/**
	 * Only RESULT_OK is handled. Codes 2, 3 and 5 insert the returned text at the cursor, code 4
	 * replaces the input with the edited long text, and code 1 inserts an emoticon code with its
	 * description. Each edit is posted to the input box so it runs once the activity is back in
	 * front.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String body = null;
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case 2:
				body = data.getStringExtra("scs");
				if (!StringUtils.isBlank(body))
					inputText.post(new ChatTextRunnable(this, body));
				break;
			case 4:
				body = data.getStringExtra("body");
				if (!StringUtils.isBlank(body))
					inputText.post(new ChatSetTextRunnable(this, body));
				break;
			case 3:
			case 5:
				body = data.getStringExtra("body");
				if (!StringUtils.isBlank(body))
					inputText.post(new ChatTextRunnable(this, body));
				break;
			case 1:
				String code = data.getStringExtra("c");
				String desc = data.getStringExtra("d");
				if (code != null) {
					inputText.post(new EmoticonInsertTask(this, code, desc));
				}
				break;
			}
	}

	void setBuddyPresence(Presence presence) {
		buddy.setPresence(presence);
	}

	/**
	 * 提示发送失败
	 * 
	 * @param code - 返回的错误码
	 */
	void showSendError(int code) {
		// Code 405 gets its own text only in SMS mode. Outside it, the case falls through to the
		// generic failure text, as every other code does.
		switch (code) {
		case 405:
			if (smsMode) {
				utils.showToast("发送失败，请确保对方是移动号码！");
				break;
			}
		default:
			utils.showToast("发送失败，请您重试！");
			break;
		}
	}

	void scrollToPosition(int position) {
		// Posted rather than applied at once, so the scroll happens after the list has processed
		// pending data changes.
		listView.post(new ChatSelectRunnable(this, position));
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Taps only matter in select mode. The model flag and the row's checkbox are both flipped
		// so they stay in step without a full refresh.
		if (adapter.isSelectMode()) {
			ChatMessage message = adapter
					.getMessage(position - listView.getHeaderViewsCount());
			message.setSelected(!message.isSelected());
			((CheckBox) view.findViewById(R.id.msg_checkbox)).toggle();
		}
	}

	/**
	 * Codes here match the cases in onEmoticonSelected. Buddy-dependent entries appear only when
	 * they apply, e.g. "send SMS via Fetion" only when the buddy accepts it and SMS mode is off.
	 * The list is not replaced while the popup is showing.
	 */
	private void buildMenuItems() {
		ArrayList items = new ArrayList();
		items.add(new Emoticon(1, android.R.drawable.ic_menu_share, "多选模式"));
		items.add(new Emoticon(2, android.R.drawable.ic_menu_rotate, "刷新会话"));
		items.add(new Emoticon(6, android.R.drawable.ic_menu_send, "短信发送"));
		if (buddy != null) {
			if (!StringUtils.isBlank(buddy.getNumber())) {
				items.add(new Emoticon(7, android.R.drawable.ic_menu_call,
						"拨打电话"));
			}
			if (buddy.getRefusedSmsDate() == 0 && !smsMode) {
				items.add(new Emoticon(5, android.R.drawable.ic_menu_directions,
						"发飞信短信"));
			}
			if (smsMode)
				items.add(new Emoticon(4, android.R.drawable.ic_menu_directions,
						"发消息"));
			if (adapter.getCount() > 0)
				items.add(new Emoticon(3, android.R.drawable.ic_menu_delete,
						"删除会话"));
		}
		if (!popupMenu.showing)
			popupMenu.setItems(items);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The popup is created on the first Menu press. Later presses dismiss it and rebuild
			// the items so they reflect the current SMS mode and message count before showing it
			// again.
			if (popupMenu == null) {
				popupMenu = new EmoticonPopup(this, this, getLayoutInflater());
				popupMenu.dismissOnSelect = true;
				popupMenu.portraitColumns = 4;
				popupMenu.landscapeColumns = 8;
				buildMenuItems();
			} else {
				popupMenu.dismiss();
				buildMenuItems();
			}
			popupMenu.show(findViewById(R.id.chat_container));
		} else if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isSelectMode()) {
			toggleMultiSelect();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public final void onEmoticonSelected(Emoticon emoticon) {
		switch (emoticon.code) {
		// 多选
		case 1:
			toggleMultiSelect();
			break;
		// 刷新会话
		case 2:
			// Refresh reloads from the newest page: the list is emptied so loadMore queries from
			// offset 0.
			messages.clear();
			loadMore(false);
			break;
		case 5:// 发送飞信短信
			// Switching to SMS mode requires an account on the carrier, a buddy that has not
			// refused SMS, and a carrier extra "c" that is absent or contains "CMCC".
			if (account != null && !account.isCmcc()) {
				utils.showToast("您的账号不是移动飞信用户，无法免费发送飞信短信！");
			} else {
				if (buddy != null && buddy.getRefusedSmsDate() != 0) {
					utils.showToast("该好友设置不接受飞信短信！");
				} else {
					if (buddy != null) {
						String carrierType = buddy.getExtra("c");
						// 只有移动用户才能使用飞信短信功能
						if (carrierType != null && !carrierType.contains("CMCC")) {
							utils.showToast("该好友不是移动飞信用户，无法免费发送飞信短信！");
							break;
						}
					}
					smsMode = true;
					updateHint();
				}
			}
			break;
		case 4:
			smsMode = false;
			updateHint();
			break;
		case 3:// 删除所有
			confirmDelete(-1);
			break;
		case 6:// 普通短信
			// Passes the current input text to the phone's SMS path; the input box is left
			// unchanged.
			utils.sendSms(buddy.getDialNumber(), inputText.getText().toString());
			break;
		case 7://拨打电话
			utils.dialPhone(buddy.getNumber());
			break;
		}
	}

	@Override
	public boolean onLongClick(View view) {
		boolean prevent = false;
		// When the conditions hold, a long press on Send toggles SMS mode. It is always consumed,
		// so no click follows, even when the mode cannot change.
		if (view.getId() == R.id.chat_send) {
			// 只在飞信模式下才允许输入该指令
			if (buddy != null && buddy.getRefusedSmsDate() == 0 && account != null
					&& account.isCmcc()) {
				prevent = !smsMode;
				smsMode = prevent;
				updateHint();
			}
			prevent = true;
		}
		return prevent;
	}

	void insertText(String text) {
		int start = inputText.getSelectionStart();
		int end = inputText.getSelectionEnd();
		Editable edit = inputText.getText();
		// Selection start may exceed end when text is selected backwards, so min and max order
		// them. With no selection, both are the cursor and the text is inserted there.
		edit.replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
	}
}
