/*
 * Downloads an APK in the background and offers it for install. onStart reads the title, icon and
 * download URL from the start Intent, picks a target file on external storage, posts notification
 * 0 and starts a worker thread. The worker streams the file to disk, refreshing that
 * notification's percentage as it goes, then posts DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to
 * updateHandler. The handler runs on the thread that created the service; it updates the
 * notification, stops the service and broadcasts the result under a permission.
 */
package com.xq.xhdyy.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.xq.xhdyy.util.ConfigUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SelfUpdateService extends Service {

	private static final int DOWNLOAD_COMPLETE = 0; // 下载完成
	private static final int DOWNLOAD_FAIL = 1; // 下载失败
	private String title, download; //标题，下载地址
	private int icon;
	/**
	 * Both are set only when external storage is mounted. Otherwise they stay null, the worker's
	 * first use of updateDir throws, and that is reported as DOWNLOAD_FAIL.
	 */
	private File updateDir = null;
	private File updateFile = null;
	/* 通知栏相关对象 */
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	/* 通知栏跳转Intent */
	private Intent updateIntent = null;
	/**
	 * Null until a download completes, so the start and progress notifications have no click
	 * action.
	 */
	private PendingIntent updatePendingIntent = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(ConfigUpdate.LOGTAG, "APP更新服务创建");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(ConfigUpdate.LOGTAG, "APP更新服务启动");
		title = intent.getStringExtra("title");
		icon = intent.getIntExtra("icon", 0);
		download = intent.getStringExtra("downloadUrl");

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(),
					"app/download/");
			// The file is named after the title extra, so a title "foo" gives
			// app/download/foo.apk.
			updateFile = new File(updateDir.getPath(), title + ".apk");
		}

		/* 创建通知 */
		updateNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateNotification.icon = icon;
		updateNotification.tickerText = "开始下载";
		updateNotification.setLatestEventInfo(this, "软件升级", "0%",
				updatePendingIntent);
		// Every notification this service posts uses id 0, so each notify replaces the one before.
		updateNotificationManager.notify(0, updateNotification);

		/* 开始下载 */
		new Thread(new updateRunnable(download)).start();
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The broadcast is sent for every message, but only the two known codes add a result
			// extra; notification 0 is cancelled afterwards.
			Intent mIntent = new Intent(ConfigUtil.ACTION_BROCAST_DOWNLOAD);
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				/* 创建Uri */
				Uri uri = Uri.fromFile(updateFile);
				/* 安装程序 */
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// Tapping the notification then opens the package installer on the downloaded
				// file.
				updatePendingIntent = PendingIntent.getActivity(
						SelfUpdateService.this, 0, installIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				updateNotification.setLatestEventInfo(SelfUpdateService.this,
						title, "下载完成,点击安装。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);

				/* 停止服务 */
				stopSelf();
				mIntent.putExtra("result", "ok");
				mIntent.putExtra("uri", uri);
				break;
			case DOWNLOAD_FAIL:
				updateNotification.setLatestEventInfo(SelfUpdateService.this,
						title, "下载失败。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				stopSelf();// 停掉服务自身
				mIntent.putExtra("result", "下载失败");
				break;

			default:
				stopSelf();// 停掉服务自身
				break;
			}
			/*发送结果*/
			sendBroadcast(mIntent, ConfigUtil.PERMISSION_BROCAST_DOWNLOAD);
			updateNotificationManager.cancel(0);
		}
	};

	class updateRunnable implements Runnable {
		/**
		 * The message is obtained when the runnable is built. run sets it to complete first and
		 * switches it to fail only in the catch, so each run sends it once.
		 */
		Message message = updateHandler.obtainMessage();
		private String downloadUrl;

		public updateRunnable(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}

		@Override
		public void run() {
			Log.d(ConfigUpdate.LOGTAG, "APP更新线程启动");
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				long downloadSize = downloadUpdateFile(downloadUrl, updateFile);
				Log.d(ConfigUpdate.LOGTAG, "downloadSize" + downloadSize);
				// A download of zero bytes counts as a failure, because the thrown exception takes
				// the same fail path as network and file errors.
				if (downloadSize > 0) {
					// 下载成功
					updateHandler.sendMessage(message);
				} else {
					throw new Exception("fail!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);

			}
		}
	}

	/**
	 * Returns the number of bytes written and overwrites saveFile rather than appending. Connect
	 * and read time out after 10 and 20 seconds, a 404 aborts with an exception, and the
	 * connection and streams are closed in finally either way.
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		Log.d(ConfigUpdate.LOGTAG, "开始下载");
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {

			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// The length is -1 when the server sends none, and then no progress is ever shown.
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比增长10才通知一次
				if (updateTotalSize > 0 && ((downloadCount == 0) ||
						(int) (totalSize * 100 / updateTotalSize) - 10 >
						downloadCount)) {
					downloadCount += 10;
					updateNotification
							.setLatestEventInfo(
									SelfUpdateService.this,
									"正在下载",
									(int) (totalSize * 100 / updateTotalSize) + "%",
									updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}

}
