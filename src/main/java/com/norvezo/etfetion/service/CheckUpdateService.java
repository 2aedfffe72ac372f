/*
 * A background service that downloads an update package. onStart checks the intent and external
 * storage, then hands the URL to an UpdateDownloadThread, which calls the static downloadFile and
 * reports through the handler field. That handler is a ToastHandler created along with the
 * service, so strings posted from the worker thread appear as long toasts.
 */
package com.norvezo.etfetion.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

/**
 * 更新服务类
 * 
 */
public class CheckUpdateService extends Service {
	/**
	 * 定义线程消息处理者
	 */
	Handler handler = new ToastHandler(this);

	/**
	 * 与服务绑定事件处理程序
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only by start requests.
		return null;
	}

	/**
	 * 启动服务事件处理程序
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent, or one without "url", stops the service at once because there is nothing
		// to fetch.
		if (intent == null) {
			this.stopSelf();
			return;
		}

		String url = intent.getStringExtra("url");
		if (url == null) {
			this.stopSelf();
			return;
		}
		// "auto" defaults to true when absent. It is passed on and decides what time
		// UpdateDownloadThread records.
		boolean auto = intent.getBooleanExtra("auto", true);
		String path = null;
		// A path is set only when external storage is mounted and writable; otherwise path stays
		// null and no thread is started.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().canWrite())
			path = Environment.getExternalStorageDirectory().getPath();
		if (path != null)
			new UpdateDownloadThread(this, path, url, auto).start();
	}

	/**
	 * 下载更新文件方法
	 * 
	 * @param url 文件对应的URL地址
	 * @param path 下载到本地文件的路径
	 * @param name 下载到本地的文件名
	 * @return 下载成功返回true,否则返回false
	 */
	public static boolean downloadFile(String url, String path, String name) {
		// Both streams start as null, so the finally block closes only what was actually opened.
		FileOutputStream os = null;
		InputStream in = null;
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			// Routed by the system proxy setting, as the platform's DefaultHttpClient is.
			client.setRoutePlanner(new ProxySelectorRoutePlanner(
					client.getConnectionManager().getSchemeRegistry(), null));
			HttpGet get = new HttpGet(url);
			HttpResponse res = client.execute(get);
			// Any status other than 200 returns false without touching the disk.
			if (res.getStatusLine().getStatusCode() != 200)
				return false;
			HttpEntity entity = res.getEntity();
			// A content length of zero leads to false. An unknown length, reported as -1, still
			// goes on to read the stream.
			if (entity.getContentLength() != 0) {
				File dir = new File(path);
				if (!dir.exists())
					dir.mkdirs();
				File file = new File(dir, name);
				os = new FileOutputStream(file);
				in = entity.getContent();
				// The body is copied in chunks of 1024 bytes until read returns -1.
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1)
					os.write(buf, 0, len);
				os.flush();
				return true;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (os != null)
					os.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		// Reached after a zero-length body or after any exception, which the empty catch discards,
		// so callers only ever see false.
		return false;
	}
}
