/* Stand-in for Umeng analytics' MobclickAgent: analytics are not collected here, so every call does nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void setSessionContinueMillis(long interval) {
	}

	public static void openActivityDurationTrack(boolean enabled) {
	}
}
