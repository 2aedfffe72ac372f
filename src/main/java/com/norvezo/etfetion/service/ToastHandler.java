/*
 * A handler that shows the String in each message's obj as a long toast on the given context.
 * Messages with a null obj show nothing.
 */
package com.norvezo.etfetion.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 消息处理线程
 * 
 */
final class ToastHandler extends Handler {
	
	/** 定义更新服务 */
	final Context service;

	ToastHandler(Context service) {
		this.service = service;
	}

	/**
	 *消息处理者
	 */
	@Override
	public final void handleMessage(Message msg) {
		String info = (String) msg.obj;
		if (info != null) {
			Toast.makeText(service, info, Toast.LENGTH_LONG).show();
		}
		super.handleMessage(msg);
	}
}
