/*
 * Builds and updates a single download-progress notification whose content is a custom RemoteViews
 * layout. showCustomizeNotification must run first: it creates the RemoteViews and Notification
 * that changeProgressStatus, changeNotificationText and changeContentIntent then edit and re-post
 * under the same id. From API 26 it registers a low-importance channel and posts through the given
 * Service's startForeground; on earlier versions it posts through NotificationManager.
 */
package cn.lorvaria.survivalwartwobox.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import cn.lorvaria.survivalwartwobox.R;

/**
 * 下载进度通知：自定义布局（图标、标题、百分比、进度条），API 26 起作为前台服务通知显示
 */
public class MyNotification {

	private static final String CHANNEL_ID = "survivalwartwobox_download";

	private Context context;
	private PendingIntent contentIntent;
	private int notificationId;
	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews contentView;

	public MyNotification(Context context, PendingIntent contentIntent, int id) {
		this.context = context;
		this.contentIntent = contentIntent;
		this.notificationId = id;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The layout must contain views with the ids notification_icon, notification_title,
	 * notification_percent and notification_progress, because each one is set here by id.
	 */
	public void showCustomizeNotification(int icon, String title, int layout, Service service) {
		contentView = new RemoteViews(context.getPackageName(), layout);
		contentView.setImageViewResource(R.id.notification_icon, icon);
		contentView.setTextViewText(R.id.notification_title, title);
		contentView.setTextViewText(R.id.notification_percent, "0%");
		contentView.setProgressBar(R.id.notification_progress, 100, 0, false);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel with an id that already exists does not add a second one, so this
			// can run once for each download.
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Ongoing keeps the user from swiping the notification away while the download runs.
		builder.setSmallIcon(icon)
				.setTicker(title)
				.setWhen(System.currentTimeMillis())
				.setOngoing(true)
				.setContent(contentView);
		if (contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}
		notification = builder.build();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Posts the notification while promoting the service to the foreground; later notify
			// calls with the same id update this notification.
			service.startForeground(notificationId, notification);
		} else {
			notificationManager.notify(notificationId, notification);
		}
	}

	/**
	 * Expects p in 0..100, the bar's max; contentView is the view object held by notification, so
	 * editing it and notifying again redraws the shown layout.
	 */
	public void changeProgressStatus(int p) {
		contentView.setProgressBar(R.id.notification_progress, 100, p, false);
		contentView.setTextViewText(R.id.notification_percent, p + "%");
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Replaces the percent label with free text, for example a status message, and leaves the bar
	 * as it is.
	 */
	public void changeNotificationText(String content) {
		contentView.setTextViewText(R.id.notification_percent, content);
		notificationManager.notify(notificationId, notification);
	}

	public void changeContentIntent(PendingIntent intent) {
		this.contentIntent = intent;
		// The built notification is reused rather than rebuilt, so its public contentIntent field
		// is set directly before re-posting.
		notification.contentIntent = intent;
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Cancels by the id passed in, not by the stored notificationId.
	 */
	public void cancle(int id) {
		notificationManager.cancel(id);
	}
}
