/*
 * Tests the back-key helper: a first back press only shows a "press again to exit" toast, and a
 * second press within two seconds finishes the activity. Time is advanced with the main looper's
 * clock instead of by sleeping.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoubleClickExitHelperTest {

	private Activity activity;
	private DoubleClickExitHelper helper;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		helper = new DoubleClickExitHelper(activity);
	}

	private boolean back() {
		// Returns the helper's result, which both tests expect to be true for a back press,
		// meaning the key was consumed.
		return helper.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void secondBackWithinTwoSecondsFinishes() {
		assertTrue(back());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// 1.5 s is still inside the two-second window, so this second press finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(back());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void secondBackAfterTheWindowOnlyWarnsAgain() {
		back();
		// 2.5 s is past the window, so the next press counts as a new first press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// Clears the earlier toast so the assertion below can only pass on a toast shown by the
		// second press.
		ShadowToast.reset();

		back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
