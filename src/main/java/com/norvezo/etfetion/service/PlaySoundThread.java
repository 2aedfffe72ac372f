/*
 * Worker thread for PlaySoundService that plays the given URI once on the notification stream. It
 * blocks until playback ends, then releases the player and stops the service start identified by
 * startId.
 */
package com.norvezo.etfetion.service;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * 播放提示音, 播完后结束本次服务
 * 
 */
final class PlaySoundThread extends Thread {
	final PlaySoundService service;
	
	private final String uri;
	private final int startId;

	PlaySoundThread(PlaySoundService service, String uri, int startId) {
		this.service = service;
		this.uri = uri;
		this.startId = startId;
	}

	@Override
	public final void run() {
		MediaPlayer player = null;
		try {
			// 没有指定声音时不播放
			if (uri != null && uri.length() > 0) {
				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				player.setDataSource(service, Uri.parse(uri));
				player.prepare();
				player.start();
				// Polling every 100 ms keeps this thread inside the try until playback ends, so
				// the player is not released mid-sound.
				while (player.isPlaying()) {
					Thread.sleep(100);
				}
			}
		} catch (Exception e) {
		} finally {
			if (player != null) {
				try {
					player.release();
				} catch (Exception e) {
				}
			}
			// This sits in finally so the service start is stopped even when the URI is empty or
			// playback throws.
			PlaySoundService.stopSelfSafely(service, startId);
		}
	}
}
