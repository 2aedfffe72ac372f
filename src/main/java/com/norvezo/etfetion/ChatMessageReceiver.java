/*
 * Dispatches broadcasts sent to an open chat screen, choosing a branch by the action code in the
 * "a" extra. Send results update a message's status by its remote id. Captcha and password-error
 * events open dialogs through the activity's helper. Presence updates refresh the buddy's status
 * icon. Incoming messages are appended to this chat, or handed to a new chat screen when they come
 * from another buddy.
 */
package com.norvezo.etfetion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvezo.chat.LoginStatus;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.Presence;
import com.norvezo.etfetion.message.ChatMessage;
import com.norvezo.etfetion.util.StringUtils;

final class ChatMessageReceiver extends BroadcastReceiver {
	final ChatActivity activity;

	ChatMessageReceiver(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive before the activity's helper exists are dropped, since most
		// branches below call through utils.
		if (this.activity.utils == null) {
			return;
		}

		switch (intent.getIntExtra("a", 0)) {
		case 2: {
			int status = intent.getIntExtra("status", 0);
			long remoteId = intent.getLongExtra("id", 0L);
			int code = 0;
			
			// Any status outside 200–299 counts as a failure. For example, 200 leaves code at 0,
			// while 404 shows an error and passes 128 to updateMessageStatus.
			if (status < 200 || status > 299) {
				this.activity.showSendError(status);
				code = 128;
			}
			
			this.activity.updateMessageStatus(remoteId, code);
			
			break;
		}
		case 3: {
			int code = intent.getIntExtra("code", 421);
			String packetId = intent.getStringExtra("pid");
			String algorithm = intent.getStringExtra("alg");
			byte[] data = intent.getByteArrayExtra("data");
			// The dialog opens only when the packet id and algorithm are both non-blank and the
			// image data is non-empty; otherwise nothing happens.
			if (!StringUtils.anyBlank(packetId, algorithm)) {
				if (data == null || data.length == 0) {
					return;
				}
				
				this.activity.utils.showCaptchaDialog(
					"com.norvezo.etfetion.service2chat",
					code, packetId, algorithm, data);
			}
			
			break;
		}
		case 4: {
			int status = intent.getIntExtra("status", 0);
			this.activity.showSendError(status);
			break;
		}
		case 5: {
			LoginStatus status = (LoginStatus)intent.getSerializableExtra("status");
			// Only a password failure gets a response; every other login status is ignored.
			if (status != null && status == LoginStatus.PASSWORD_ERROR) {
				this.activity.utils.showPasswordDialog(
					"com.norvezo.etfetion.service2chat");
			}
			
			break;
		}
		case 13: {
			String[] uris = intent.getStringArrayExtra("uris");
			// One broadcast may list several uris. Only the one matching this chat's buddy is
			// applied, and a missing map entry falls back to a fresh Presence.
			for (String uri : uris) {
				if (uri.equals(
					this.activity.getBuddyUri()))
				{
					Presence presence = (Presence)MainApplication.getInstance()
						.buddyMap.get(uri);
					
					this.activity.setBuddyPresence((presence == null) ? new Presence() : presence);
					this.activity.updateStatusIcon();
				}
			}
			
			break;
		}
		case 7: {
			Buddy buddy = (Buddy)intent.getSerializableExtra("buddy");
			long remoteId = intent.getLongExtra("id", 0L);
			boolean fetion = intent.getBooleanExtra("fetion", true);
			String content = intent.getStringExtra("message");
			
			// A message from a different buddy opens that buddy's chat, reusing this screen's
			// tone, profile and LED settings, and is not shown here.
			if (!buddy.getUri().equals(
				this.activity.getBuddyUri()))
			{
				this.activity.utils.openChatActivity(buddy, remoteId, content,
					fetion, this.activity.notificationTone, this.activity.profileId, this.activity.ledAlert);
				break;
			}
			
			ChatMessage message = new ChatMessage();
			message.setRemoteId(remoteId);
			message.setPhone(buddy.getDialNumber());
			message.setContent(content);
			message.setTime(System.currentTimeMillis());
			message.setStatus(-1);
			message.setCode(10);
			message.setType(1);
			
			// A message falling on a different day from the last list entry, as judged by
			// compareDays, is flagged. An empty list never flags.
			if (this.activity.messages.size() > 0) {
				long lastTime = this.activity.messages.get(
					this.activity.messages.size() - 1
				).getTime();
				
				if (FetionUtils.compareDays(message.getTime(), lastTime) != 0) {
					message.setFlagged(true);
				}
			}
			
			// The steps run in this order: add the message, redraw, scroll to the row count so the
			// newest row is visible, then clear this buddy's unread mark because the chat is on
			// screen.
			this.activity.messages.add(message);
			this.activity.adapter.notifyDataSetChanged();
			this.activity.scheduleRefresh();
			this.activity.scrollToPosition(
				this.activity.listView.getCount());
			this.activity.utils.resetUnread(buddy.getUri(), false);
			
			// The notification sound runs unless noAlert is set.
			if (!this.activity.noAlert) {
				this.activity.utils.alertNotification(
					this.activity.notificationTone,
					this.activity.profileId, false);
			}
		}
		}
	}
}
