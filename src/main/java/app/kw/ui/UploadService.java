/*
 * Background service that keeps a status-bar notification and drives photo uploads. onCreate sets
 * up the notification and deletes zszp rows with bz=1 not dated today. When no bz=0 rows remain,
 * it deletes files older than ten days in the storage folder, then schedules UploadTask on a Timer
 * and takes a partial wake lock. UploadTask uses failCounts, uploadedCount and
 * contentTitle/contentText, and calls showNotification. onDestroy clears running so later
 * notifications are skipped, cancels the timer and releases the locks.
 */
package app.kw.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

import app.data.AppDatabaseHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class UploadService extends Service {
	public static String TAG = "UploadService";
	public final UploadBinder binder = new UploadBinder();

	/**
	 * Per-path count of upload runs that found the file missing; UploadTask fills it and it lasts
	 * as long as the service instance.
	 */
	public HashMap<String, Integer> failCounts;

	public SimpleDateFormat dateFormat;
	public int defaults; // 是否支持声音、闪光灯甚至震动

	public Notification notification;
	public NotificationManager notificationManager;
	public CharSequence contentTitle, contentText;

	public Timer timer = null;
	/**
	 * Gates showNotification; it is set true in onCreate before the first notification and false
	 * in onDestroy.
	 */
	public boolean running;
	public PowerManager.WakeLock wakeLock;
	public WifiManager.WifiLock wifiLock;

	public int uploadedCount;

	@Override
	public void onCreate() {
		failCounts = new HashMap<String, Integer>();
		running = true;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		contentTitle = "照片上传服务运行中";
		int icon = R.drawable.ic_launcher; // 通知图标
		CharSequence tickerText = "上传提示"; // 状态栏显示的通知文本提示
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
		contentText = "点击查看详情";
		// 用上面的属性初始化 Notification对象
		notification = new Notification(icon, tickerText, when);
		showNotification("照片上传服务启动", contentTitle, contentText);

		timer = new Timer();
		AppDatabaseHelper db = AppDatabaseHelper.getInstance(getApplication());
		MyApplication.instance.loadPreferences();
		// 删除已上传的照片
		String sql;
		sql = "delete from zszp where bz=1 and sj<>date('now','localtime')";
		db.execStatements(sql);
		Map<String, String> row = db.querySingle(
				"select count(*) a from zszp where bz=0", null);
		// count(*) comes back as text, so "0" means no bz=0 row is left, and only then is the
		// folder pruned.
		if ("0".equals(row.get("a"))) {
			// 删除文件夹下的MT10天的文件
			String path = MyApplication.instance.findStoragePath();
			long now = System.currentTimeMillis();
			if (path != null) {
				File dir = new File(path);
				// listFiles gives null for a folder that is missing or unreadable.
				File[] files = dir.listFiles();
				for (File f : files == null ? new File[0] : files) {
					// Ten days in milliseconds: 3600*24*10*1000 = 864,000,000, which still fits in
					// an int.
					if (now - f.lastModified() > 3600 * 24 * 10 * 1000) {
						f.delete();
					}
				}
			}
		}
		// 5秒后，每10秒检查一下数据
		timer.schedule(new UploadTask(this, db), 5 * 1000, 10 * 1000);
		// wakeLock is null on a fresh instance, so the lock is taken here once and released in
		// onDestroy.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					UploadService.class.getCanonicalName());
			wakeLock.acquire();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		if (timer != null)
			timer.cancel();
		// Id 1 is the same id showNotification posts with.
		notificationManager.cancel(1);
		if (wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	public void showNotification(CharSequence tickerText,
			CharSequence contentTitle, CharSequence contentText) {
		if (running) {
			if (dateFormat == null)
				dateFormat = new SimpleDateFormat("HH:mm:ss");

			// The ticker gets two spaces and the current HH:mm:ss time appended to the caller's
			// text.
			notification.tickerText = tickerText + "  "
					+ dateFormat.format(new Date()); // 状态栏显示的通知文本提示

			notificationManager.notify(1, notification);

			// 显示声音、闪光灯甚至震动提示
			notification.defaults = defaults;
		}
	}

	public class UploadBinder extends Binder {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then runs again.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
