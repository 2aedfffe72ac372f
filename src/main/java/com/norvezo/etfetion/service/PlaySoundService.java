/*
 * Starts a PlaySoundThread for each start request, giving it the "sound" extra and the start id.
 * It provides stopSelfSafely for ending a single start request.
 */
package com.norvezo.etfetion.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 播放短信音效
 * 
 */
public class PlaySoundService extends Service {
	
	/** 对象锁 */
	private static final Object lock = new Object();

	/**
	 * 绑定服务
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 创建线程播放短信消息提示音
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent ends this start request at once, without starting a thread.
		if (intent == null) {
			stopSelfSafely(this, startId);
			return;
		}
		String uri = intent.getStringExtra("sound");
		new PlaySoundThread(this, uri, startId).start();
		super.onStart(intent, startId);
	}

	/**
	 * 同步地结束服务
	 * 
	 * @param service 系统服务
	 * @param startId 当前服务的id
	 */
	public static void stopSelfSafely(Service service, int startId) {
		// The static lock serialises every stopSelfResult call. stopSelfResult stops the service
		// only if startId is the most recent start, so an earlier request finishing does not end a
		// later one.
		synchronized (lock) {
			service.stopSelfResult(startId);
		}
	}
}
