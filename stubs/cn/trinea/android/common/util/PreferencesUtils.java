/* Stand-in for Trinea's PreferencesUtils: int and String values in the SharedPreferences file "TRINEA". */
package cn.trinea.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "TRINEA";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		return preferences(context).edit().putString(key, value).commit();
	}

	/** Returns null when the key is missing. */
	public static String getString(Context context, String key) {
		return preferences(context).getString(key, null);
	}

	public static boolean putInt(Context context, String key, int value) {
		return preferences(context).edit().putInt(key, value).commit();
	}

	/** Returns -1 when the key is missing. */
	public static int getInt(Context context, String key) {
		return preferences(context).getInt(key, -1);
	}
}
