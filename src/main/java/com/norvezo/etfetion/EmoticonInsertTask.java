/*
 * When run, inserts the stored emoticon code into the chat activity's text and shows a toast
 * naming the emoticon that was added.
 */
package com.norvezo.etfetion;

final class EmoticonInsertTask implements Runnable {
	final ChatActivity chatActivity;

	EmoticonInsertTask(ChatActivity chatActivity, String code,
			String emoticonName) {
		this.chatActivity = chatActivity;
		this.code = code;
		this.emoticonName = emoticonName;
	}

	private final String code;
	private final String emoticonName;

	@Override
	public void run() {
		chatActivity.insertText(code);
		chatActivity.utils.showToast("添加表情“" + emoticonName + "“");
	}
}
