/*
 * Checks that HorizontalListView2 reports the item under the finger for a tap, both before and
 * after scrolling. setUp fills the view with ten TextViews, each 100 pixels wide, in a row 100
 * pixels high, and collects the positions passed to the item click listener. tap sends a down and
 * an up at the same x, then lets the main looper run.
 */
package cn.lorvaria.survivalwartwobox.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListView2Test {

	private HorizontalListView2 listView;
	private final List<Integer> clicked = new ArrayList<Integer>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			items.add("图" + i);
		}
		listView = new HorizontalListView2(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled view when one is passed in, so only the text changes as items
				// scroll.
				TextView view = convertView == null ? new TextView(getContext()) : (TextView) convertView;
				// The fixed width of 100 makes the item under a tap (x + scroll offset) / 100.
				view.setWidth(100);
				view.setHeight(80);
				view.setText(getItem(position));
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked.add(position);
			}
		});
		activity.setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		// Lets the main looper lay out the list before any touch is sent.
		idleFor(100);
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void tap(int x) {
		long t = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 40, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 40, 0));
		// Gives work that the touch posted time to run before the test reads clicked.
		idleFor(500);
	}

	@Test
	public void tapClicksTheTappedItem() {
		// x=150 lies in the second 100-pixel cell (100 to 199), so position 1 is expected.
		tap(150);
		assertEquals(1, (int) clicked.get(0));
	}

	@Test
	public void tapAfterScrollingClicksTheItemNowUnderTheFinger() {
		listView.scrollTo(250);
		// Lets the main looper run for a second after the scroll request, before the tap.
		idleFor(1000);
		// With the scroll at 250, x=20 falls at content position 270, which is in cell 2 (200 to
		// 299).
		tap(20);
		assertEquals(2, (int) clicked.get(0));
	}
}
