/*
 * Exits the app on two back presses within two seconds. The first press records the time and shows
 * a hint toast; the second closes every page held in AppManager and then the host activity.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.lorvaria.survivalwartwobox.util.AppManager;

/**
 * 双击返回键退出程序
 */
public class DoubleClickExitHelper {
	private static final long EXIT_WINDOW = 2000;
	private final Activity mActivity;
	private boolean isOnKeyBacking;
	private long mBackPressedTime;
	private Toast mBackToast;

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long now = SystemClock.uptimeMillis();
		// Example: presses at 10000 and 11500 ms are 1500 ms apart, which is under 2000, so the
		// app exits. A second press at 12500 ms instead starts a new window.
		if (isOnKeyBacking && now - mBackPressedTime < EXIT_WINDOW) {
			isOnKeyBacking = false;
			if (mBackToast != null) {
				mBackToast.cancel();
			}
			AppManager.getAppManager().finishAllActivity();
			mActivity.finish();
			return true;
		}
		isOnKeyBacking = true;
		mBackPressedTime = now;
		mBackToast = Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT);
		mBackToast.show();
		return true;
	}
}
