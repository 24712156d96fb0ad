/*
 * Checks on the main looper's simulated clock that AutoScrollViewPager moves forward one page per
 * interval and stays put while a finger is down. It also checks that paging resumes an interval
 * after release and wraps from the last of the three pages back to the first.
 */
package cn.lorvaria.survivalwartwobox.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoScrollViewPagerTest {

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void turnsPagesByItselfButNotWhileTouched() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AutoScrollViewPager pager = new AutoScrollViewPager(activity);
		pager.setAdapter(PagerSlidingTabStripTest.pages("一", "二", "三"));
		activity.setContentView(pager);
		pager.setInterval(2000);
		pager.startAutoScroll();
		// With a 2000 ms interval, the page is still 0 after 1000 ms and becomes 1 after 2100 ms.
		idleFor(1000);
		assertEquals(0, pager.getCurrentItem());
		idleFor(1100);
		assertEquals(1, pager.getCurrentItem());

		// no frames are drawn here, so the smooth page turn is settled by hand before the finger lands
		pager.computeScroll();
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The finger is held for 5000 ms, more than two intervals, and the page must stay at 1.
		idleFor(5000);
		assertEquals(1, pager.getCurrentItem());
		t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		// One interval after release, the pager reaches page 2. The next interval wraps to page 0,
		// because there are only three pages.
		idleFor(2100);
		assertEquals(2, pager.getCurrentItem());
		idleFor(2100);
		assertEquals(0, pager.getCurrentItem());
	}
}
