/*
 * Supplies chat list rows from the activity's shared message list, read directly on every call, so
 * counts and lookups follow that list's current contents. getView reuses the holder of a recycled
 * row, rebuilds the body text with a trailer line holding a sender marker, time and send status,
 * then picks bubble and avatar by message type and applies the activity's transparency. A select
 * mode flag set by callers switches rows to show checkboxes and turns off link detection;
 * getSelectedItems then collects the flagged messages.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvezo.etfetion.message.ChatMessage;
import com.norvezo.etfetion.util.EmoticonParser;

import java.util.ArrayList;
import java.util.List;

final class MessageAdapter extends BaseAdapter {

	final ChatActivity chatActivity;

	private Bitmap buddyPortrait;
	
	private Bitmap ownPortrait;
	
	private LayoutInflater inflater;
	private boolean pendingReset = false;
	private EmoticonParser formatter;
	private boolean selectMode;
	/**
	 * Screen density, used to turn the trailer's text size into pixels for its span.
	 */
	private float density = 0f;

	public MessageAdapter(ChatActivity chatActivity, Context context, Bitmap buddyPortrait,Bitmap ownPortrait) {
        this.chatActivity = chatActivity;
        this.buddyPortrait = buddyPortrait;
        this.ownPortrait = ownPortrait;
		inflater = LayoutInflater.from(context);
		formatter = EmoticonParser.getInstance(context);
		density = context.getResources().getDisplayMetrics().density;
	}
	
	public boolean isSelectMode() {
		return selectMode;
	}
	
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}
	
	/**
	 * Walks the activity's messages in list order and returns a new list of those marked selected;
	 * the result is empty when none are.
	 */
	public List getSelectedItems() {
		List list = new ArrayList();
		for (ChatMessage msg : chatActivity.messages) {
			if (msg.isSelected()) {
				list.add(msg);
			}
		}
		return list;
	}

	@Override
	public int getCount() {
		return chatActivity.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	public ChatMessage getMessage(int position) {
		return chatActivity.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows can only be told apart by position.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MessageViewHolder holder;
		ChatMessage msg = getMessage(position);

		// Text size and colors are applied only when a row is inflated, so a recycled row keeps
		// the values read when it was created.
		if (view == null) {
			view = inflater.inflate(R.layout.message, null);
			holder = new MessageViewHolder(this);
			holder.otherAvatar = (ImageView) view
					.findViewById(R.id.msg_other_avatar);
			holder.myAvatar = (ImageView) view.findViewById(R.id.msg_my_avatar);
			holder.timeView = (TextView) view.findViewById(R.id.msg_time);
			holder.bodyView = (TextView) view.findViewById(R.id.msg_body);
			holder.checkBox = (CheckBox) view.findViewById(R.id.msg_checkbox);
			holder.dateRow = view.findViewById(R.id.msg_spit);
			holder.bubbleLayer = view.findViewById(R.id.msg_bubble);
			holder.bodyView.setTextSize(chatActivity.chatSize);
			holder.timeView.setTextSize(chatActivity.centerSize - 4f);
			holder.bodyView.setTextColor(chatActivity.chatColor);
			holder.timeView.setTextColor(chatActivity.titleColor);
			view.setTag(holder);
		} else {
			holder = (MessageViewHolder) view.getTag();
		}

		String status = null;
		// Status codes 128, 0 and 64 map to ×, √ and ...; any other code leaves status null and no
		// mark is appended.
		switch (msg.getStatus()) {
		case 128:
			status = "×";
			break;
		case 0:
			status = "√";
			break;
		case 64:
			status = "...";
			break;
		}

		holder.bodyView.setMaxWidth(chatActivity.listWidth);
		// The date text is set on every row; the flag only decides whether the date row is shown.
		holder.timeView.setText(showTime(msg.getTime()));
		if (msg.isFlagged()) {
			holder.dateRow.setVisibility(View.VISIBLE);
		} else {
			holder.dateRow.setVisibility(View.GONE);
		}

		// The body is followed by a newline and a trailer, e.g. ':c_s [time] √' for a message not
		// from service with status 0.
		String content = msg.getContent()
				+ "\n:c_"
				+ (msg.isFromService() ? "f" : "s")
				+ " ["
				+ ChatActivity.timeFormat.format(msg.getTime())
				+ "]"
				+ (status == null ? "" : (" " + status));
		// 表情解析
		SpannableString text = new SpannableString(content);
		formatter.addEmoticons(text);
		// lastIndexOf finds the newline appended above, so the smaller translucent style covers
		// only the trailer even when the body has line breaks; e.g. chatSize 16 at density 2 gives
		// 24 px text at alpha 150.
		text.setSpan(new TextAppearanceSpan("sans",
				android.R.style.TextAppearance_Medium,
				(int) (density * (chatActivity.chatSize - 4f)),
				ColorStateList.valueOf(FetionUtils.withAlpha(
						chatActivity.chatColor, 150)),
				ColorStateList.valueOf(0)), content.lastIndexOf("\n") + 1,
				content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 是否处于选择模式
		if (selectMode) {
			// Autolinking is off in select mode so row text stays plain, and full linking returns
			// when select mode ends.
			holder.bodyView.setAutoLinkMask(0);
			holder.bodyView.setFocusable(false);
		} else {
			holder.bodyView.setAutoLinkMask(Linkify.ALL);
		}
		// 自己的信息
		if (msg.getType() == 1) {
			// Type 1 rows use the right-hand blue bubble and the right avatar, with the bubble
			// layer shown only in select mode; other types always show it. Style 'cstyle1' picks
			// the 80 bubble drawable, any other style the 100 one.
			holder.bubbleLayer.setVisibility(selectMode ? View.VISIBLE : View.GONE);
			holder.bodyView
					.setBackgroundResource(chatActivity.chatStyle
							.equals("cstyle1") ? R.drawable.bluebubble_right_80
							: R.drawable.bluebubble_right_100);
			holder.myAvatar.setVisibility(View.VISIBLE);
			holder.otherAvatar.setVisibility(View.GONE);
			if (chatActivity.showPortrait) {
				if (this.buddyPortrait == null)
					holder.myAvatar.setImageResource(R.drawable.avatar);
				else
					holder.myAvatar.setImageBitmap(this.buddyPortrait);
			} else {
				holder.myAvatar.setVisibility(View.GONE);
			}
		} else {
			holder.bubbleLayer.setVisibility(View.VISIBLE);
			holder.bodyView
					.setBackgroundResource(chatActivity.chatStyle
							.equals("cstyle1") ? R.drawable.greybubble_left_80
							: R.drawable.greybubble_left_100);
			holder.otherAvatar.setVisibility(View.VISIBLE);
			holder.myAvatar.setVisibility(View.GONE);
			if (chatActivity.showPortrait) {
				if (this.ownPortrait == null)
					holder.otherAvatar.setImageResource(R.drawable.avatar);
				else
					holder.otherAvatar.setImageBitmap(this.ownPortrait);
			} else {
				holder.otherAvatar.setVisibility(View.GONE);
			}
		}
		// Transparency is scaled by 2.55 into the drawable's 0 to 255 alpha; e.g. 40 gives 102 and
		// 100 gives 255.
		holder.bodyView.getBackground().setAlpha(
				(int) (2.55 * chatActivity.transparency));
		holder.bodyView.setText(text);
		// The checkbox is reset from the message on each bind, since a recycled row would
		// otherwise show another message's check.
		if (selectMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(msg.isSelected());
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Picks the label by how many days apart now and the message time are: 0 puts 今天 (today)
	 * before the date minus its first five characters, 1 drops those five characters only, and
	 * anything else shows the full date.
	 */
	private String showTime(long millis) {
		int diffDay = FetionUtils.compareDays(System.currentTimeMillis(),
				millis);
		switch (diffDay) {
		case 0:
			return "今天 "
					+ ChatActivity.dateFormat.format(Long.valueOf(millis))
							.substring(5);
		case 1:
			return ChatActivity.dateFormat.format(Long.valueOf(millis))
					.substring(5);
		default:
			return ChatActivity.dateFormat.format(Long.valueOf(millis));
		}
	}

	/**
	 * Reports the pending reset flag; clearPendingReset is the only method here that changes it.
	 */
	public boolean getPendingReset() {
		return pendingReset;
	}

	public void clearPendingReset() {
		this.pendingReset = false;
	}

}
