/*
 * Checks DropDownListView with a three-item list. A drag down from the top calls
 * OnDropDownListener once. A list that is only constructed has no header and no footer. Turning
 * off the drop-down style removes the header and stops the refresh. The footer button calls the
 * bottom listener once while loading, and after setHasMore(false) and onBottomComplete it reads
 * 没有更多了 and is disabled. The counters record how often each listener is called.
 */
package cn.lorvaria.survivalwartwobox.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lorvaria.survivalwartwobox.R;

@RunWith(RobolectricTestRunner.class)
public class DropDownListViewTest {

	private DropDownListView listView;
	private int dropDowns;
	private int bottoms;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new DropDownListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "一", "二", "三" }));
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				dropDowns++;
			}
		});
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottoms++;
			}
		});
		activity.setContentView(listView);
		// Runs pending main-looper work, such as layout, before any touch is sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pullDown() {
		long t = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Drags from y=10 down to y=410 in eight moves of 50 pixels, at y=60, 110, … 410. Each
		// event time is t+y, so the whole gesture covers 400 pixels in 500 ms.
		for (int y = 60; y <= 410; y += 50) {
			listView.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
	}

	@Test
	public void pullDownAtTheTopCallsTheListener() {
		pullDown();
		assertEquals(1, dropDowns);
	}

	@Test
	public void aListNobodyAsksForHasNoHeaderAndNoFooter() {
		DropDownListView plain = new DropDownListView(listView.getContext());
		// This list is built without an adapter or listeners, unlike listView from setUp.
		assertEquals(0, plain.getHeaderViewsCount());
		assertEquals(0, plain.getFooterViewsCount());
	}

	@Test
	public void withoutDropDownStyleThereIsNoHeaderAndNoRefresh() {
		listView.setDropDownStyle(false);
		assertEquals(0, listView.getHeaderViewsCount());
		pullDown();
		// With the drop-down style off, the same 400-pixel drag must not reach the listener.
		assertEquals(0, dropDowns);
	}

	@Test
	public void footerClickLoadsMoreOnceUntilComplete() {
		Button footer = (Button) listView.findViewById(R.id.drop_down_list_footer_button);
		footer.performClick();
		// The second click comes while the first load is still in progress, so the test expects it
		// to be ignored and bottoms to stay at 1.
		footer.performClick();
		assertEquals(1, bottoms);

		listView.setHasMore(false);
		// Only after onBottomComplete, with hasMore already false, is the footer expected to show
		// the end-of-list text and turn disabled.
		listView.onBottomComplete();
		assertEquals("没有更多了", footer.getText().toString());
		assertFalse(footer.isEnabled());
	}
}
