/*
 * Tracks activities in one static stack behind a lazily created singleton; an activity is listed
 * only if a caller adds it, and finishing one through this class also removes it.
 */
package cn.lorvaria.survivalwartwobox.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity并移出栈
	 */
	public void finishActivity(Activity activity) {
		activityStack.remove(activity);
		activity.finish();
	}

	/**
	 * 结束栈中所有Activity
	 */
	public void finishAllActivity() {
		// Iterates over a copy, so the stack itself changes only in the clear after every activity
		// has been asked to finish.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
