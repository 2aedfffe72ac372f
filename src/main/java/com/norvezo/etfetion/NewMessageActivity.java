/*
 * Shows incoming messages as pages in a ViewFlipper and lets the user reply to, open, delete or
 * step through them from one shared input field. Messages arrive as intent extras through
 * handleIntent, which runs on every onResume and onNewIntent. addMessage builds a page tagged with
 * a BuddyTag, can wake the screen and lift the keyguard, and refreshes the "current/total"
 * indicator. Buttons and horizontal flings go through onClick and flipPage, which keep
 * currentIndex in step with the flipper's shown child. A reply is stored, broadcast to the service
 * and its page removed, and removing the last page finishes the activity.
 */
package com.norvezo.etfetion;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.message.ChatMessage;
import com.norvezo.etfetion.service.FetionService;
import com.norvezo.etfetion.util.EmoticonParser;
import com.norvezo.etfetion.util.ImageFileUtils;
import com.norvezo.etfetion.util.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewMessageActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener {

	/**
	 * Shared by every instance; the pattern gives year/month/day, 24-hour time and the abbreviated
	 * weekday in the default locale.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss E", Locale.getDefault());
	private GestureDetector gestureDetector;
	FetionUtils utils;
	EditText inputField;
	ViewFlipper flipper;
	TextView pageIndicator;
	private ImageView prevButton;
	private ImageView nextButton;
	private NewMessageReceiver receiver;
	private Animation nextInAnimation;
	private Animation nextOutAnimation;
	private Animation prevInAnimation;
	private Animation prevOutAnimation;
	/**
	 * Zero-based index of the page on screen; flipPage moves it with the flipper and
	 * updatePageIndicator clamps it to the last page.
	 */
	private int currentIndex;
	/**
	 * Counts every received message, not just pages, so it can exceed the flipper's child count
	 * and is the indicator's denominator.
	 */
	private int messageCount;
	private boolean wifiOnly;
	private boolean enterSend;
	/**
	 * Read from pref_save_msg_way and passed to insertSmsRecord and showDeleteConfirm.
	 */
	private int saveMsgWay;
	boolean ledAlert;
	String notificationTone;
	/**
	 * Non-null only while addMessage has disabled the keyguard; onDestroy re-enables it.
	 */
	KeyguardManager.KeyguardLock keyguardLock;
	int notificationProfile;
	/**
	 * Set on every touch by dispatchTouchEvent and reset to false just before the keyguard is
	 * disabled.
	 */
	boolean userTouched;
	boolean preLogin;
	private boolean unlockScreen;
	/**
	 * Milliseconds; onCreate replaces the 20 s default with the preference in seconds times 1000.
	 */
	private int screenTime;
	private boolean lightScreen;

	public NewMessageActivity() {
		super();
		// Created once per instance but registered only between onResume and onStop.
		this.receiver = new NewMessageReceiver(this);
		this.currentIndex = 0;
		this.messageCount = 0;
		this.wifiOnly = false;
		this.enterSend = false;
		this.preLogin = false;
		this.unlockScreen = false;
		this.lightScreen = false;
		this.ledAlert = false;
		this.saveMsgWay = 1;
		this.notificationProfile = -1;
		this.screenTime = 20 * 1000;
		this.notificationTone = null;
		this.keyguardLock = null;
		this.userTouched = false;
	}

	static void disablePreLogin(NewMessageActivity activity) {
		activity.preLogin = false;
	}

	static void clearKeyguardLock(NewMessageActivity activity) {
		activity.keyguardLock = null;
	}

	static void replyFromPage(NewMessageActivity activity, BuddyTag tag) {
		activity.sendReply(tag);
	}

	static void openLongText(NewMessageActivity activity) {
		Intent intent = new Intent(activity, LongTextActivity.class);
		intent.putExtra("body", activity.inputField.getText().toString());
		// The request codes used by these helpers (4 long text, 2 contacts, 3 blessing, 5 common
		// phrase) are the cases decoded in onActivityResult.
		activity.startActivityForResult(intent, 4);
	}

	static void pickContacts(NewMessageActivity activity) {
		activity.startActivityForResult(new Intent(activity,
				ContactListActivity.class), 2);
	}

	static void pickBlessing(NewMessageActivity activity) {
		activity.startActivityForResult(new Intent(activity,
				BlessCatActivity.class), 3);
	}

	static void pickCommonPhrase(NewMessageActivity activity) {
		activity.startActivityForResult(new Intent(activity,
				CommonPhraseActivity.class), 5);
	}

	/**
	 * Replaces the current selection of the input field with the given text.
	 */
	static void insertAtSelection(NewMessageActivity activity, String text) {
		// min and max are taken because a backwards selection has start after end; with no
		// selection both equal the cursor, so the text is simply inserted there.
		int selectionStart = activity.inputField.getSelectionStart();
		int selectionEnd = activity.inputField.getSelectionEnd();
		activity.inputField.getText().replace(
				Math.min(selectionStart, selectionEnd),
				Math.max(selectionStart, selectionEnd), text, 0,
				text.length());
	}

	/**
	 * Only the first 10 messages get pages, but messageCount grows for all of them. Example:
	 * messages 1 to 10 each add a page; the 11th adds none, makes count 11 and reveals the clear
	 * button on the last page; from then on only the indicator changes, e.g. "1/12" over 10 pages.
	 */
	final synchronized void addMessage(Buddy buddy, long id,
			String content, long sent, boolean fetion) {
		MainApplication.getInstance().buddiesChanged = true;
		View newView = null;
		// only the first 10 messages get their own page
		if (messageCount < 10) {
			newView = LayoutInflater.from(this).inflate(
					R.layout.new_message_page, null);
			ImageView iv = (ImageView) newView
					.findViewById(R.id.ImageViewAvatar);
			// The avatar opens the contact only on API 5 and later and only when the buddy has a
			// number.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR
					&& !StringUtils.isBlank(buddy.getNumber())) {
				iv.setOnClickListener(new ContactClickListener(this, buddy));
			}
			// When no cached avatar exists the layout's default image stays.
			Bitmap bmp = ImageFileUtils.loadCacheBitmap(this, buddy.getId(),
					false, true);
			if (bmp != null) {
				iv.setImageBitmap(bmp);
			}
			TextView tv = (TextView) newView
					.findViewById(R.id.ViewFlipperTextViewTitle);
			// The title joins the buddy's best name with one of two fixed labels chosen by the
			// fetion flag.
			tv.setText(new StringBuilder(String.valueOf(buddy.getBestName()))
					.append("的").append(fetion ? "飞信消息" : "短信").toString());
			tv = (TextView) newView.findViewById(R.id.TextViewSendTime);
			tv.setText(dateFormat.format(new Date(sent)));
			tv = (TextView) newView
					.findViewById(R.id.ViewFlipperTextViewNewMessage);
			// Lets bodies longer than the line limit set by updateTextSize scroll inside the page.
			tv.setMovementMethod(ScrollingMovementMethod.getInstance());
			SpannableString sp = new SpannableString(content);
			EmoticonParser.getInstance(this).addEmoticons(sp);
			tv.setText(sp);

			// onClick reads this tag; a page without it ignores every button.
			newView.setTag(new BuddyTag(this, buddy, id));
		}
		messageCount++;
		if (messageCount == 11) {
			// At this point the flipper holds at most 10 pages, so the last child is the newest
			// page; it is null when all pages were removed.
			View view = this.flipper.getChildAt(this.flipper.getChildCount() - 1);
			if (view != null) {
				Button clearButton = (Button) view.findViewById(R.id.clear);
				clearButton.setVisibility(View.VISIBLE);
				clearButton.setOnClickListener(new BackToMainListener(this));
			}
		}
		if (newView != null) {
			this.flipper.addView(newView);
		}
		this.updatePageIndicator();
		if (this.lightScreen) {
			// The wake lock is acquired with a timeout of screenTime milliseconds, so it releases
			// itself. Any failure is swallowed and the message is still shown.
			// Wake Locks
			try {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				@SuppressWarnings("deprecation")
				int flags = PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP;
				PowerManager.WakeLock wl = pm.newWakeLock(flags, "ETFetion");
				if (!wl.isHeld()) {
					wl.acquire(this.screenTime);
				}
			} catch (Throwable e) {
			}
		}
		if (this.unlockScreen) {
			// Only one keyguard lock is taken at a time; later messages skip this while it is
			// held.
			if (this.keyguardLock == null) {
				try {
					this.userTouched = false;
					KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					this.keyguardLock = keyguardManager
							.newKeyguardLock("ETFetion");
					// The keyguard is disabled only if it is actually showing; otherwise the lock
					// is dropped so a later message can try again.
					if (keyguardManager.inKeyguardRestrictedInputMode()) {
						this.keyguardLock.disableKeyguard();
						// ResumeRunnable is posted screenTime milliseconds later, the same span
						// the wake lock is held.
						new Handler().postDelayed(new ResumeRunnable(this), this.screenTime);
					} else {
						this.keyguardLock = null;
					}
				} catch (Throwable e) {
					// 异常，不用处理
				}
			}
		}
	}

	private void flipPage(boolean next) {
		int pageCount = flipper.getChildCount();
		boolean changed = false;
		// Next needs a page after the current one and previous needs currentIndex above 0.
		// Example: with 3 pages at index 2, next changes nothing, but the indicator is still
		// refreshed.
		if ((currentIndex > 0 || next)
				&& (currentIndex < pageCount - 1 || !next)) {
			if (next) {
				this.currentIndex++;
				this.flipper.setInAnimation(nextInAnimation);
				this.flipper.setOutAnimation(nextOutAnimation);
				this.flipper.showNext();
			} else {
				this.currentIndex--;
				this.flipper.setInAnimation(prevInAnimation);
				this.flipper.setOutAnimation(prevOutAnimation);
				this.flipper.showPrevious();
			}
			changed = true;
		}
		if (changed) {
			// The newly shown page needs its line limit applied for the current orientation.
			updateTextSize();
		}
		updatePageIndicator();
	}

	private void handleIntent(Intent intent) {
		Buddy buddy = (Buddy) intent.getSerializableExtra("buddy");
		if (buddy != null) {
			long id = intent.getLongExtra("id", 0L);
			String content = intent.getStringExtra("msg");
			boolean fetion = intent.getBooleanExtra("fetion", false);
			// A missing date defaults to the time of handling.
			long sent = intent.getLongExtra("date", System.currentTimeMillis());
			addMessage(buddy, id, content, sent, fetion);
			// onResume passes the same launching intent in again, so clearing the buddy stops one
			// message being added twice.
			intent.putExtra("buddy", (Serializable) null);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers and blank results leave the input untouched; every change is posted to
		// the input field's queue instead of run here.
		if (resultCode == RESULT_OK) {
			String text;
			switch (requestCode) {
			case 1:
				// Extras "c" and "d" are the code and description that SmileyActivity returns.
				String code = data.getStringExtra("c");
				String desc = data.getStringExtra("d");
				if (code != null) {
					this.inputField.post(new AddNamedEmoticonRunnable(this, code,
							desc));
				}
				break;
			case 2:
				text = data.getStringExtra("scs");
				if (!StringUtils.isBlank(text)) {
					this.inputField.post(new InsertTextRunnable(this, text));
				}
				break;
			case 3:
			case 5:
				text = data.getStringExtra("body");
				if (!StringUtils.isBlank(text)) {
					this.inputField.post(new InsertTextRunnable(this, text));
				}
				break;
			case 4:
				text = data.getStringExtra("body");
				if (!StringUtils.isBlank(text)) {
					// Request 4 hands the text to SetInputRunnable, not to InsertTextRunnable as
					// the other cases do.
					this.inputField.post(new SetInputRunnable(this, text));
				}
				break;
			default:
				break;
			}
		}
	}

	public boolean onDown(MotionEvent event) {
		return false;
	}

	/**
	 * A fling needs more than 100 px of horizontal travel and a horizontal speed above 200.
	 * Example: from x=300 to x=150 is 150 px leftward, so the next page is shown; the result is
	 * always false.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 != null && e2 != null) {
			if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
				flipPage(true);
				return false;
			}
			if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
				flipPage(false);
				return false;
			}
		}
		return false;
	}

	public void onClick(View v) {
		View currentPage = this.flipper.getCurrentView();
		// Every button, Back included, does nothing unless the current page carries a BuddyTag.
		if (currentPage != null) {
			BuddyTag tag = (BuddyTag) currentPage.getTag();
			if (tag != null) {
				// With LED alerts on, pressing any handled button clears notifications first.
				if (this.ledAlert) {
					this.utils.clearNotifications();
				}
				Buddy buddy = tag.buddy;
				Intent intent;
				switch (v.getId()) {
				case R.id.right_button:
					sendReply(tag);
					break;
				case R.id.ButtonChat:
					intent = new Intent(this, ChatActivity.class);
					intent.putExtra("buddy", buddy);
					intent.putExtra("clear", true);
					startActivity(intent);
					// The chat screen takes over the buddy with the clear flag, and this activity
					// finishes.
					finish();
					break;
				case R.id.ButtonInsert:
				{
					AlertDialog.Builder inserter = new AlertDialog.Builder(
							this);
					inserter.setIcon(R.drawable.fetion_ex);
					inserter.setTitle("请选择");
					inserter.setSingleChoiceItems(new InsertMenuAdapter(this), -1,
							new NewMessageDialogListener(this));
					inserter.setNegativeButton("取消", null);
					inserter.show();
				}
					break;
				case R.id.ImageButtonNext:
				// This is the id the page indicator view is looked up by in onCreate, so
				// tapping the indicator flips forward.
				case R.id.nm_stat:
					flipPage(true);
					break;
				case R.id.ImageButtonPrev:
					flipPage(false);
					break;
				case R.id.ImageButtonDelete:
					// Deletion resets the buddy's unread state and removes the page without
					// sending anything.
					utils.resetUnread(buddy.getUri(), false);
					removeCurrentPage();
					break;
				case R.id.ImageButtonDetail:
					utils.showDeleteConfirm(saveMsgWay, buddy,
							tag.timestamp, new NewMessageCallback(this));
					break;
				case R.id.ImageButtonBack:
					finish();
					break;
				}

			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// The line limit is reapplied for the new orientation.
		this.updateTextSize();
		super.onConfigurationChanged(newConfig);
	}

	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Numeric preferences are stored as strings and parsed with Integer.parseInt, so a non-numeric
	 * value throws NumberFormatException. Example: pref_screen_time "20" gives 20000 ms. The
	 * Enter-to-send listener is attached only here, so changing that preference takes effect on
	 * the next creation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.new_message);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		wifiOnly = preferences.getBoolean("pref_network_wifi_only", false);
		enterSend = preferences.getBoolean("pref_enter_send", false);
		saveMsgWay = Integer.parseInt(preferences.getString("pref_save_msg_way",
				"1"));
		ledAlert = preferences.getBoolean("pref_led_alert", false);
		preLogin = preferences.getBoolean("pref_pre_login", false);
		notificationTone = preferences.getString("pref_notification_tone",
				"content://settings/system/notification_sound");
		unlockScreen = preferences.getBoolean("pref_unlock_screen", false);
		lightScreen = preferences.getBoolean("pref_light_screen", false);
		screenTime = Integer.parseInt(preferences
				.getString("pref_screen_time", "20")) * 1000;
		notificationProfile = Integer.parseInt(preferences
				.getString("pref_notification_profile", "-1"));
		inputField = (EditText) findViewById(R.id.EditTextInput);
		pageIndicator = (TextView) findViewById(R.id.nm_stat);
		nextButton = (ImageView) findViewById(R.id.ImageButtonNext);
		prevButton = (ImageView) findViewById(R.id.ImageButtonPrev);
		pageIndicator.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
		gestureDetector = new GestureDetector(this);
		prevInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.prev_in_animation);
		nextOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.next_out_animation);
		nextInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.next_in_animation);
		prevOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.prev_out_animation);
		if (enterSend) {
			inputField.setOnEditorActionListener(new NewMessageEditorListener(this));
		}
		inputField.addTextChangedListener(new NewMessageTextUpdater(this, this));
		findViewById(R.id.ButtonChat).setOnClickListener(this);
		findViewById(R.id.right_button).setOnClickListener(this);
		findViewById(R.id.ImageButtonDetail).setOnClickListener(this);
		findViewById(R.id.ImageButtonDelete).setOnClickListener(this);
		findViewById(R.id.ImageButtonBack).setOnClickListener(this);
		findViewById(R.id.ButtonInsert).setOnClickListener(this);
		utils = new FetionUtils(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The lock is re-enabled only if unlocking is on and addMessage actually disabled the
		// keyguard.
		if (unlockScreen) {
			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
			}
		}
		keyguardLock = null;
		getWindow().setBackgroundDrawable(null);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pageState is set to 4 while this screen is in front; onStop clears it to 0 unless it is
		// 1 or 2.
		MainApplication.getInstance().pageState = 4;
		IntentFilter filter = new IntentFilter(
				"com.norvezo.etfetion.service2newmsg");
		filter.addAction("com.norvezo.etfetion.service2all");
		registerReceiver(receiver, filter);
		startService(new Intent(this, FetionService.class));
		handleIntent(getIntent());
	}

	@Override
	protected void onStop() {
		int pageState = MainApplication.getInstance().pageState;
		if (pageState != 1 && pageState != 2) {
			MainApplication.getInstance().pageState = 0;
		}
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			// the receiver may not be registered
		}
		super.onStop();
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Every touch goes to the gesture detector before the children, so a fling over the message
	 * text still flips; normal dispatch is kept by returning super's result.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		this.userTouched = true;
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private void playInputAnimation() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.input_anim);
		inputField.startAnimation(animation);
	}

	/**
	 * The page at currentIndex is removed; when others remain, updatePageIndicator clamps the
	 * index. Example: at index 2 of 3 pages, removal leaves 2 pages and the index becomes 1.
	 */
	final void removeCurrentPage() {
		flipper.removeViewAt(currentIndex);
		messageCount--;
		if (flipper.getChildCount() == 0) {
			finish();
		} else {
			updatePageIndicator();
		}
	}

	/**
	 * An empty reply only plays the input animation; more than 350 characters also shows a toast.
	 * Otherwise unread is reset before the network check, so it is reset even if sending stops
	 * there. The message is stored with status 64 and type 2, and only when insertSmsRecord
	 * returns an id above -1 is it broadcast, the input cleared and the page removed.
	 */
	private void sendReply(BuddyTag tag) {
		String input = inputField.getText().toString();
		if (input.length() == 0) {
			playInputAnimation();
		} else if (input.length() > 350) {
			playInputAnimation();
			utils.showToast("回复字数少于350字");
		} else {
			Buddy buddy = tag.buddy;
			utils.resetUnread(buddy.getUri(), false);
			if (utils.checkNetwork(wifiOnly, true, false)) {
				ChatMessage message = new ChatMessage();
				message.setPhone(buddy.getDialNumber());
				message.setContent(input);
				message.setTime(System.currentTimeMillis());
				message.setStatus(64);
				message.setType(2);
				long dbId = FetionUtils.insertSmsRecord(this, saveMsgWay,
						message.getPhone(), message.getContent(),
						message.getTime(), message.getStatus(),
						message.getType(), true);
				if (dbId > -1) {
					message.setRemoteId(dbId);
					// The buddy is marked active at most once a minute: only when its last update
					// is more than 60 s old.
					if (System.currentTimeMillis()
							- buddy.getLastUpdateTime() > 60 * 1000) {
						FetionUtils.markBuddyActive(this, buddy.getUri(), false);
						buddy.setLastUpdate(System.currentTimeMillis());
					}
				}
				if (dbId > -1) {
					Intent intent = new Intent();
					intent.setAction("com.norvezo.etfetion.any2service");
					// "cb" names the action this activity's receiver listens for, so the service
					// can report back here.
					intent.putExtra("cb", "com.norvezo.etfetion.service2newmsg");
					intent.putExtra("a", 2);
					intent.putExtra("uri", buddy.getUri());
					intent.putExtra("msg", message.getContent());
					intent.putExtra("id", dbId);
					intent.putExtra("r", true);
					sendBroadcast(intent);
					inputField.setText("");
					removeCurrentPage();
				}
			}
		}
	}

	/**
	 * currentIndex is clamped down to the last page. With no pages it becomes -1 and the text
	 * reads "0/n". Example: index 4 with 3 pages becomes 2 and shows "3/messageCount".
	 */
	private void updatePageIndicator() {
		int pageCount = flipper.getChildCount();
		StringBuilder sb = new StringBuilder();
		if (currentIndex >= pageCount - 1) {
			currentIndex = pageCount - 1;
		}
		sb.append(this.currentIndex + 1).append("/").append(messageCount);
		pageIndicator.setText(sb.toString());
		if (currentIndex > 0 && pageCount > 1) {
			prevButton.setVisibility(View.VISIBLE);
		} else {
			prevButton.setVisibility(View.INVISIBLE);
		}
		if (currentIndex < pageCount - 1 && pageCount > 1) {
			nextButton.setVisibility(View.VISIBLE);

		} else {
			nextButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The message body gets 4 lines in portrait and 3 in any other orientation.
	 */
	private void updateTextSize() {
		View currentPage = flipper.getCurrentView();
		if (currentPage != null) {
			TextView tv = (TextView) currentPage
					.findViewById(R.id.ViewFlipperTextViewNewMessage);
			if (tv != null) {
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					tv.setMaxLines(4);
				} else {
					tv.setMaxLines(3);
				}
			}
		}
	}
}
