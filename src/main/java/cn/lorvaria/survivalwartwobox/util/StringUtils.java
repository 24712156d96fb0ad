/*
 * Gathers small static helpers: reading a string from the app manifest's meta-data, reading the
 * device's ANDROID_ID, formatting the current time, turning a "yyyy-MM-dd HH:mm:ss" string into a
 * relative or short date, and opening or loading images. The time helpers parse with a new
 * SimpleDateFormat on each call, so no formatter is shared between calls.
 */
package cn.lorvaria.survivalwartwobox.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cn.lorvaria.survivalwartwobox.ImagePreviewActivity;

/**
 * 字符串与时间工具类
 */
public class StringUtils {
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Returns null if either argument is null, if the package lookup fails, if the app has no
	 * meta-data, or if the key has no string value.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			PackageManager manager = context.getPackageManager();
			ApplicationInfo applicationInfo = manager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				return applicationInfo.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设备标识（ANDROID_ID）
	 */
	public static String getImei(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getStringDate() {
		return new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
	}

	/**
	 * 以友好的方式显示时间（刚刚、N分钟前、昨天……），无法解析时原样返回
	 */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			// Parsing uses the device's default time zone.
			time = new SimpleDateFormat(DATE_TIME_FORMAT).parse(sdate);
		} catch (Exception e) {
			return sdate;
		}
		Calendar now = Calendar.getInstance();
		// Compares calendar days, not 24-hour spans: 23:59 yesterday seen at 00:01 today gives 1,
		// so the result is "昨天" though only two minutes passed.
		int days = daysBetween(time, now);
		if (days == 0) {
			// A time later today gives a negative count, which is below 1, so it also shows "刚刚".
			long minutes = (now.getTimeInMillis() - time.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			}
			return (minutes / 60) + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days > 2 && days <= 10) {
			return days + "天前";
		}
		// Reached for days above 10 and for negative days, which mean a date in the future.
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	/**
	 * 今年的时间显示 MM-dd，其他年份显示 yyyy-MM-dd，无法解析时原样返回
	 */
	public static String friendly_time2(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat(DATE_TIME_FORMAT).parse(sdate);
		} catch (Exception e) {
			return sdate;
		}
		// The year is read from the current time before cal is moved to the parsed time, since
		// setTime overwrites it.
		Calendar cal = Calendar.getInstance();
		int thisYear = cal.get(Calendar.YEAR);
		cal.setTime(time);
		if (cal.get(Calendar.YEAR) == thisYear) {
			return new SimpleDateFormat("MM-dd").format(time);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	/**
	 * Both ends are moved to midnight before subtracting; rounding the day count absorbs a 23- or
	 * 25-hour day at a daylight-saving change, so 23 hours of difference still gives 1.
	 */
	private static int daysBetween(Date time, Calendar now) {
		Calendar start = Calendar.getInstance();
		start.setTime(time);
		clearTime(start);
		Calendar end = (Calendar) now.clone();
		clearTime(end);
		return (int) Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
	}

	private static void clearTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * 多图浏览
	 */
	public static void showImagePreview(Context context, int position, String[] imageUrls) {
		ImagePreviewActivity.showImagePrivew(context, position, imageUrls);
	}

	public static void loadImageView(ImageView imageView, String url) {
		Glide.with(imageView.getContext()).load(url).into(imageView);
	}
}
