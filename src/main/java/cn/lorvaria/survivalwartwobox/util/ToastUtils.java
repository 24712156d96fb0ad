/*
 * Shows a Toast in one call, with short duration unless another is passed.
 */
package cn.lorvaria.survivalwartwobox.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class ToastUtils {

	/**
	 * Throwing here stops instantiation even through reflection.
	 */
	private ToastUtils() {
		throw new AssertionError();
	}

	public static void show(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
