/*
 * A worker that downloads the update package into a download folder under the given path,
 * reporting the start and any failure as toasts through the service's handler. On success it
 * records a time in the "status" preferences and opens the saved package with an ACTION_VIEW
 * intent.
 */
package com.norvezo.etfetion.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;

/**
 * 新开启一个线程启动更新下载方法
 * 
 */
final class UpdateDownloadThread extends Thread {
	
	/**当前服务*/
	final CheckUpdateService service;
	
	/** 更新包的下载地址 */
	private final String url;
	
	/** 更新包的存放地址 */
	private final String path;
	
	/** 是否自动下载 */
	private final boolean autoDownload;

	UpdateDownloadThread(CheckUpdateService service, String path, String url,
			boolean autoDownload) {
		this.service = service;
		this.path = path;
		this.url = url;
		this.autoDownload = autoDownload;
	}

	/**
	 * 启动线程，开始下载更新包
	 */
	@Override
	public final void run() {
		// For example, a path of /mnt/sdcard gives /mnt/sdcard/download, and the package is saved
		// there as etfetion.apk.
		String dirPath = path + File.separator + "download";
		// The notice is posted before the download starts, so it appears even if the download then
		// fails.
		service.handler.obtainMessage(0, "后台正在下载更新包,下载完成后会提示您更新最新版！").sendToTarget();
		boolean result = CheckUpdateService.downloadFile(url, dirPath, "etfetion.apk");
		if (!result) {
			service.handler.obtainMessage(0,
					"对不起，暂时无法下载，请检查您的网络，或更新服务器正忙，请稍候再试！").sendToTarget();
			return;
		}
		SharedPreferences.Editor editor = service
				.getSharedPreferences("status", 0).edit();
		// An automatic download stores 0 for lastATime; a manual one stores the current time.
		editor.putLong("lastATime",
				autoDownload ? 0 : System.currentTimeMillis());
		editor.commit();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file is rebuilt from the same directory and name that downloadFile wrote to.
		File file = new File(dirPath, "etfetion.apk");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		service.startActivity(intent);
	}
}
