/*
 * Lets the user write one message and send it to several buddies at once. The launching intent
 * supplies three parallel arrays. They are joined into comma-separated "name<uri&number>" tokens
 * in the recipients field and drawn as spans. sendMessages parses the same format back and checks
 * the recipients and the message. It then checks the network, broadcasts a send request to the
 * service and finishes. The message text is saved to the "status" preferences in onStop and
 * restored in onCreate. Buttons, the context menu and onActivityResult feed emoticons, contacts,
 * templates and long-text edits into the message field.
 */
package com.norvezo.etfetion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norvezo.etfetion.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiSendActivity extends BaseActivity implements OnClickListener {
	FetionUtils utils;
	boolean preLogin;
	EditText recipientsInput, messageInput;
	TextView countView, headerView;
	/**
	 * These defaults are overwritten in onCreate from string preferences; Integer.parseInt throws
	 * if a stored size is not a whole number.
	 */
	private int centerSize = 18, titleSize = 20;
	/**
	 * saveMulti only sets the checkbox's first state; sendMessages writes the checked state back
	 * to "pref_multi_send_save".
	 */
	private boolean wifiOnly = false, enterSend = false, saveMulti = false;
	private int titleColor, centerColor;
	private CheckBox saveCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multisendlayout);
		utils = new FetionUtils(this);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		wifiOnly = preferences.getBoolean("pref_network_wifi_only", false);
		enterSend = preferences.getBoolean("pref_enter_send", false);
		preLogin = preferences.getBoolean("pref_pre_login", false);
		saveMulti = preferences.getBoolean("pref_multi_send_save", false);
		titleColor = FetionUtils.parseColorOrDefault(this, preferences.getString(
				"pref_title_color", "white"));
		centerColor = FetionUtils.parseColorOrDefault(this, preferences.getString(
				"pref_center_color", "black"));
		centerSize = Integer.parseInt(preferences
				.getString("pref_center_size", "18"));
		titleSize = Integer.parseInt(preferences.getString("pref_title_size", "20"));
		// Applies the orientation-dependent background and view alpha once at startup; later calls
		// come from the system on configuration changes.
		onConfigurationChanged(getResources().getConfiguration());
		Button backButton = (Button) this.findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		Button sendButton = (Button) this.findViewById(R.id.sendButton);
		sendButton.setOnClickListener(this);
		Button emoticonsButton = (Button) this
				.findViewById(R.id.emoticonsButton);
		emoticonsButton.setOnClickListener(this);
		Button cancelButton = (Button) this.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
		TextView titleBar = (TextView) this.findViewById(R.id.titleBar);
		titleBar.setTextColor(titleColor);
		titleBar.setTextSize(titleSize);
		backButton.setTextSize(titleSize);
		backButton.setTextColor(titleColor);
		sendButton.setTextSize(titleSize);
		sendButton.setTextColor(titleColor);
		emoticonsButton.setTextSize(titleSize);
		emoticonsButton.setTextColor(titleColor);
		cancelButton.setTextSize(titleSize);
		cancelButton.setTextColor(titleColor);
		headerView = (TextView) this.findViewById(R.id.header);
		headerView.setTextColor(centerColor);
		headerView.setTextSize(centerSize);
		recipientsInput = (EditText) this.findViewById(R.id.recipientsInput);
		recipientsInput.setTextColor(centerColor);
		recipientsInput.setTextSize(centerSize);
		messageInput = (EditText) this.findViewById(R.id.messageInput);
		messageInput.setOnCreateContextMenuListener(this);
		countView = (TextView) this.findViewById(R.id.smsCount);
		countView.setTextColor(titleColor);
		// The count label is six units smaller than the center text, e.g. 18 gives 12.
		countView.setTextSize(centerSize - 6);
		saveCheckBox = (CheckBox) this.findViewById(R.id.saveCheckBox);
		saveCheckBox.setTextSize(centerSize);
		saveCheckBox.setTextColor(centerColor);
		saveCheckBox.setChecked(saveMulti);
		SharedPreferences pref = getSharedPreferences("status", Context.MODE_PRIVATE);
		// With no saved draft, getString returns null and setText(null) leaves the field empty.
		messageInput.setText(pref.getString("multiSendStr", null));
		// Enter-to-send is wired only when the preference is on.
		if (enterSend)
			messageInput
					.setOnEditorActionListener(new MultiSendEditorListener(this));
		messageInput.addTextChangedListener(new MultiSendTextUpdater(
				this, this));
		countView = (TextView) this.findViewById(R.id.smsCount);
		Intent intent = this.getIntent();
		String[] uris = intent.getStringArrayExtra("uris");
		String[] names = intent.getStringArrayExtra("names");
		String[] adds = intent.getStringArrayExtra("adds");
		// All three arrays are required; the loop indexes names and adds with the uris index, so
		// they must be at least as long as uris. Without them the activity closes at once.
		if (uris != null && names != null && adds != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < uris.length; i++) {
				if (i > 0)
					sb.append(",");
				// Builds one token per buddy, e.g. name "A", uri "u1", number "n1" gives
				// "A<u1&n1>", joined by commas.
				sb.append(names[i]).append("<")
						.append(uris[i]).append("&")
						.append(adds[i]).append(">");
			}
			recipientsInput.setText(sb.toString());
			this.updateRecipientSpans();
			recipientsInput.setOnTouchListener(new BuddyTouchListener(this));
		} else
			finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Only the message input gets entries; ids 7, 8 and 10 are handled in
		// onContextItemSelected.
		menu.setHeaderTitle("选择操作");
		int vid = v.getId();
		if (vid == R.id.messageInput) {
			menu.add(0, 7, 0, "插入...");
			menu.add(0, 8, 0, "清空输入框");
			ClipboardManager cm = (ClipboardManager) this
					.getSystemService(CLIPBOARD_SERVICE);
			// Paste is offered only when the clipboard holds non-empty text.
			if (cm.getText() != null && cm.getText().length() > 0)
				menu.add(0, 10, 0, "粘帖");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case 7:
			this.showInsertMenu();
			break;
		case 8:
			this.messageInput.setText("");
			break;
		case 10:
			ClipboardManager cm = (ClipboardManager) this
					.getSystemService(CLIPBOARD_SERVICE);
			// The pasted text replaces the current selection, or is inserted at the cursor.
			this.insertAtCursor(cm.getText().toString());
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait gets one background and any other orientation the other.
		FetionUtils.setWindowBackground(this,
				(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT));
		View[] alphaViews = new View[] { findViewById(R.id.dock),
				findViewById(R.id.recipientBar),
				findViewById(R.id.titleRegion) };
		FetionUtils.applyAlpha(alphaViews);
	}

	private void shakeView(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
	}

	final void sendMessages() {
		String recipients = this.recipientsInput.getText().toString();
		if (!StringUtils.isBlank(recipients)) {
			String[] numbers, uris, buddyNames;
			String[] ss = recipients.split(",");
			int count = ss.length;
			numbers = new String[count];
			uris = new String[count];
			buddyNames = new String[count];
			// Group 1 is the name, group 2 the uri (no '>') and group 3 the number up to the final
			// '>'. Because group 2 is greedy, it runs to the last '&', e.g. "A<u1&n1>" gives name
			// "A", uri "u1", number "n1".
			Pattern pattern = Pattern.compile("(.*)<([^>]+)&(.+)>$");
			for (int i = 0; i < count; i++) {
				String token = ss[i];
				// Empty or non-matching tokens leave null at their index in all three arrays, so
				// the arrays stay parallel.
				if (token.length() > 0) {
					Matcher m = pattern.matcher(token);
					if (m.find()) {
						uris[i] = m.group(2);
						buddyNames[i] = m.group(1);
						numbers[i] = m.group(3);
					}
				}
			}
			if (uris.length == 0) {
				shakeView(this.recipientsInput);
				return;
			}
			String msg = this.messageInput.getText().toString().trim();
			// The trimmed message must be 1 to 350 characters; otherwise the field shakes and
			// nothing is sent.
			if (msg.length() == 0 || msg.length() > 350) {
				shakeView(this.messageInput);
			} else {
				// 检测网络状态
				if (this.utils.checkNetwork(this.wifiOnly, true,
						false)) {
					boolean multiSave = this.saveCheckBox.isChecked();
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(this);
					Editor editor = pref.edit();
					// Remembers the checkbox state so onCreate restores it next time.
					editor.putBoolean("pref_multi_send_save", multiSave);
					editor.commit();
					Intent intent = new Intent();
					intent.setAction("com.norvezo.etfetion.any2service");
					intent.putExtra("cb",
							"com.norvezo.etfetion.service2main");
					// The three arrays go out in recipient order, with numbers under the "adds"
					// key, matching the extras this activity itself receives.
					intent.putExtra("a", 10);
					intent.putExtra("uris", uris);
					intent.putExtra("adds", numbers);
					intent.putExtra("names", buddyNames);
					intent.putExtra("msg", msg);
					intent.putExtra("save", this.saveCheckBox.isChecked());
					this.sendBroadcast(intent);
					// Clears the field before finishing so the onStop save stores an empty draft
					// instead of the sent text.
					this.messageInput.setText(null);
					this.finish();
				}
			}
		} else {
			shakeView(this.recipientsInput);
		}
	}

	// Maps a touch position to the text offset under it in the recipients field
	int getRecipientOffset(int x, int y) {
		// Converts view coordinates to content coordinates. It removes padding, clamps to the text
		// area and adds scroll, then maps to a line and offset. E.g. width 200 and right padding
		// 10 clamp x to at most 189.
		x -= recipientsInput.getTotalPaddingLeft();
		y -= recipientsInput.getTotalPaddingTop();
		if (x < 0) {
			x = 0;
		} else if (x >= recipientsInput.getWidth()
				- recipientsInput.getTotalPaddingRight()) {
			x = recipientsInput.getWidth()
					- recipientsInput.getTotalPaddingRight() - 1;
		}
		if (y < 0) {
			y = 0;
		} else if (y >= recipientsInput.getHeight()
				- recipientsInput.getTotalPaddingBottom()) {
			y = recipientsInput.getHeight()
					- recipientsInput.getTotalPaddingBottom() - 1;
		}
		x += recipientsInput.getScrollX();
		y += recipientsInput.getScrollY();
		Layout layout = recipientsInput.getLayout();
		return layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
	}

	/**
	 * Wraps each comma-separated token in a TextDrawableSpan and sets the header to the token
	 * count; any exception leaves the field and header unchanged.
	 */
	final void updateRecipientSpans() {
		try {
		String recipients = this.recipientsInput.getText().toString();
		if (!StringUtils.isBlank(recipients)) {
			String[] ss = recipients.split(",");
			SpannableString spannable = new SpannableString(recipients);
			// This looser pattern needs only a trailing "<...>", so the chip shows group 1 (the
			// name); tokens without it show their whole text.
			Pattern pattern = Pattern.compile("(.*)<(.+)>$");
			Matcher matcher;
			int start = 0;
			for (String s : ss) {
				// start tracks each token's offset; adding 1 skips the comma. E.g. "A<x>,B<y>"
				// spans 0–4, then 5–9.
				int end = start + s.length();
				if (s.length() > 0) {
					matcher = pattern.matcher(s);
					if (matcher.find()) {
						spannable.setSpan(new TextDrawableSpan(this, matcher.group(1)),
								start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						spannable.setSpan(new TextDrawableSpan(this, s), start, end,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				start = end + 1;
			}
			// Same characters as before, now carrying the spans.
			this.recipientsInput.setText(spannable);
			headerView.setText("群发给以下" + ss.length + "位好友：");
		} else {
			headerView.setText("您还未选择好友");
		}
		} catch (Exception e) {
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendButton:
			this.sendMessages();
			break;
		case R.id.emoticonsButton:
			this.showInsertMenu();
			break;
		case R.id.backButton:
			this.finish();
			break;
		case R.id.cancelButton:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// Runs on every stop, so the message field survives leaving the screen.
		String msg = this.messageInput.getText().toString();
		SharedPreferences pref = this.getSharedPreferences("status", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("multiSendStr", msg);
		editor.commit();
		super.onStop();
	}

	final void insertAtCursor(String newText) {
		// A backward selection has start after end, so min and max keep the replace range ordered.
		int start = this.messageInput.getSelectionStart();
		int end = this.messageInput.getSelectionEnd();
		messageInput.getText().replace(Math.min(start, end),
				Math.max(start, end), newText, 0, newText.length());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored; successful ones are read from data.
		if (resultCode != RESULT_OK)
			return;
		String text;
		switch (requestCode) {
		case 1: // emoticons
			String emoticons = data.getStringExtra("c");
			String emoDesc = data.getStringExtra("d");
			if (emoticons != null) {
				// Emoticon and text results are posted to the message input's queue, so they run
				// after this callback returns.
				messageInput.post(new AddEmoticonRunnable(this, emoticons,
						emoDesc));
			}
			break;
		case 2:// add buddy
			String addBuddy = data.getStringExtra("scs");
			if (!StringUtils.isBlank(addBuddy)) {
				messageInput.post(new MultiSendTextRunnable(this, addBuddy));
			}
			break;
		// Request codes match the starters below: 2 contacts, 3 blessings, 4 long text, 5 common
		// phrases.
		case 5:
		case 3: // add message template
			text = data.getStringExtra("body");
			if (!StringUtils.isBlank(text)) {
				messageInput.post(new MultiSendTextRunnable(this, text));
			}
			break;
		case 4: // text edited in LongTextActivity
			// Holds the full body that openLongText handed over, as edited there, so it goes
			// through SetTextRunnable rather than the insert runnable used for 2, 3 and 5.
			text = data.getStringExtra("body");
			if (!StringUtils.isBlank(text)) {
				messageInput.post(new SetTextRunnable(this, text));
			}
			break;
		default:
			break;
		}
	}

	private void showInsertMenu() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.menu_send);
		dialog.setTitle("请选择");
		InsertMenuAdapter adapter = new InsertMenuAdapter(this);
		// -1 means no item starts selected; MultiSendDialogListener handles the chosen item.
		dialog.setSingleChoiceItems(adapter, -1, new MultiSendDialogListener(
				this));
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	void openLongText() {
		Intent intent = new Intent(this, LongTextActivity.class);
		// Passes the current message so the long-text screen edits it and returns it under "body"
		// with request code 4.
		intent.putExtra("body", this.messageInput.getText().toString());
		this.startActivityForResult(intent, 4);
	}

	void pickContacts() {
		this.startActivityForResult(new Intent(this, ContactListActivity.class), 2);
	}

	void pickBlessing() {
		this.startActivityForResult(new Intent(this, BlessCatActivity.class), 3);
	}

	void pickCommonPhrase() {
		this.startActivityForResult(new Intent(this, CommonPhraseActivity.class), 5);
	}

}
