/*
 * Confirm button of a delete dialog. It reports the buddy's uri to the optional SelectionCallback,
 * then deletes the stored messages of chatId with FetionUtils.deleteSms when chatId is not
 * negative.
 */
package com.norvezo.etfetion;

import android.content.DialogInterface;

import com.norvezo.etfetion.model.Buddy;

final class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener
{
	final FetionUtils owner;
	private final int kind;
	private final long chatId;
	private final Buddy buddy;
	private final SelectionCallback listener;
	
	DeleteConfirmListener(FetionUtils context, SelectionCallback listener, Buddy buddy, long chatId, int kind)
	{
		super();
		this.owner = context;
		this.listener = listener;
		this.buddy = buddy;
		this.chatId = chatId;
		this.kind = kind;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		if (this.listener != null) {
			this.listener.onSelected(this.buddy.getUri());
		}
		
		// A chatId of -1 or lower means there is no chat to delete; buddy must be non-null
		// whenever a callback is given.
		if (this.chatId > -1L) {
			FetionUtils.deleteSms(this.owner.context, this.kind, this.chatId);
		}
	}
}
