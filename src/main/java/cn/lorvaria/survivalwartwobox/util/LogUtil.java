/*
 * Sends messages and exceptions to Android's log under one fixed tag, passing text through
 * String.valueOf so a null prints as "null".
 */
package cn.lorvaria.survivalwartwobox.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
	private static final String TAG = "survivalwartwobox";

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void error(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
