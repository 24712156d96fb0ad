/*
 * Owns the process's single DownloadManager in a static field. getDownloadManager starts this
 * service when the activity manager does not list it as running, then creates the manager on first
 * use from the application context. When the service is destroyed, the manager's records are saved
 * back to the database.
 */
package cn.lorvaria.survivalwartwobox.download;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 下载服务，持有全进程唯一的 DownloadManager
 */
public class DownloadService extends Service {
	private static DownloadManager downloadManager;

	public static DownloadManager getDownloadManager(Context context) {
		// The application context serves both the service start and the manager, so the static
		// manager holds no activity.
		Context appContext = context.getApplicationContext();
		if (!isServiceRunning(appContext)) {
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		if (downloadManager == null) {
			downloadManager = new DownloadManager(appContext);
		}
		return downloadManager;
	}

	private static boolean isServiceRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			if (info.service.getClassName().equals(DownloadService.class.getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onDestroy() {
		if (downloadManager != null) {
			try {
				// Save failures are logged so that super.onDestroy still runs.
				downloadManager.backupDownloadInfoList();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onDestroy();
	}
}
