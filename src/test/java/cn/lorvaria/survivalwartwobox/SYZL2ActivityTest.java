/*
 * Robolectric tests for SYZL2Activity: a list of three category buttons switches the guide list
 * between categories, each row opens its article, and the search button opens SearchPage. Other
 * tests check that a category request gives up after ten retries, that a late answer for an
 * earlier category is not shown, and that a failed pull-to-refresh resets the header. setUp starts
 * Backend and builds the activity before each test.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SYZL2ActivityTest {

	private SYZL2Activity activity;
	private ListView list;

	@Before
	public void setUp() {
		Backend.start();
		activity = Robolectric.buildActivity(SYZL2Activity.class).setup().get();
		list = activity.findViewById(R.id.listview_zhubo);
	}

	private ListAdapter rows() {
		return Lists.rows(list);
	}

	/**
	 * aid(index) reads the NewsRaiders at that index of the list's rows.
	 */
	private String aid(int index) {
		return ((NewsRaiders) rows().getItem(index)).getAid();
	}

	@Test
	public void guideButtonsSwitchTheArcenumidAndRowsOpenTheGuide() {
		// The first category shows 3 rows starting with aid "1701". Tapping the third button
		// switches to rows starting with "1721".
		assertTrue(Backend.waitFor(() -> rows() != null && rows().getCount() == 3));
		assertEquals("1701", aid(0));

		ListView buttons = activity.findViewById(R.id.lift_btn);
		assertEquals(3, buttons.getAdapter().getCount());
		assertEquals("新手攻略", ((TextView) buttons.getAdapter().getView(2, null, buttons).findViewById(R.id.names)).getText().toString());
		buttons.performItemClick(buttons.getAdapter().getView(2, null, buttons), 2, 2);
		assertTrue(Backend.waitFor(() -> rows().getCount() == 3 && aid(0).equals("1721")));

		// Starting at the header count skips the pull-down header, so the first article row is the
		// one clicked.
		int position = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1721", detail.getStringExtra("aid"));
		assertEquals(((NewsRaiders) rows().getItem(0)).getTitle(), detail.getStringExtra("title"));

		activity.findViewById(R.id.searched).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
		// On this page the search typeid is sent as the string "39096", not as an int.
		assertEquals("39096", search.getStringExtra("typeid"));
		assertEquals("typeid", search.getStringExtra("type"));
	}

	/**
	 * The item id passed is the position itself.
	 */
	private void tap(int position) {
		ListView buttons = activity.findViewById(R.id.lift_btn);
		buttons.performItemClick(buttons.getAdapter().getView(position, null, buttons), position, position);
	}

	@Test
	public void aCategoryRequestStopsRetryingAfterTenRetries() throws Exception {
		// tap(1) queues the request with arcenumid=6809. cancelAll with a predicate that always
		// returns false only inspects the queue and cancels nothing; it is polled up to 500 times,
		// 10 ms apart, until the request appears.
		tap(1);
		Request<?>[] request = new Request<?>[1];
		for (int i = 0; i < 500 && request[0] == null; i++) {
			MainApplication.queue.cancelAll(r -> {
				if (r.getUrl().contains("arcenumid=6809")) {
					request[0] = r;
				}
				return false;
			});
			Thread.sleep(10);
		}
		// Ten retries are allowed. On the eleventh call, Volley's retry policy rethrows the
		// TimeoutError.
		for (int i = 0; i < 10; i++) {
			request[0].getRetryPolicy().retry(new TimeoutError());
		}
		assertThrows(TimeoutError.class, () -> request[0].getRetryPolicy().retry(new TimeoutError()));
	}

	/**
	 * The second category's first try waits out its 2 s timeout on a socket that never answers, so its answer comes
	 * after the third category (12 rows here) has loaded; then the first category is chosen and the list scrolled.
	 */
	@Test
	public void aLateAnswerOfThePreviousCategoryLeavesTheNewCategoryShown() throws Exception {
		assertTrue(Backend.waitFor(() -> rows() != null && rows().getCount() == 3));
		// Replaces category 6827 with 12 ids cycling through 1721 to 1723, so i = 4 gives 1722.
		// The finally block restores the saved list.
		JsonObject categories = StandInServer.data().getAsJsonObject("categories");
		JsonElement saved = categories.get("6827");
		JsonArray twelve = new JsonArray();
		for (int i = 0; i < 12; i++) {
			twelve.add(1721 + i % 3);
		}
		synchronized (StandInServer.data()) {
			categories.add("6827", twelve);
		}
		boolean[] lateDone = {false};
		// Flags when the 6809 request finishes, whether it succeeded or failed; |= keeps the flag
		// true once it is set.
		RequestQueue.RequestFinishedListener<Object> finished = r -> lateDone[0] |= r.getUrl().contains("arcenumid=6809");
		MainApplication.queue.addRequestFinishedListener(finished);
		// Loopback socket on a free port, with a backlog of 5. accept() blocks for up to 10 s
		// until the category request connects, so that request is known to be stuck before
		// Backend.start() runs and the third category is tapped.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			silent.setSoTimeout(10000);
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			tap(1);
			silent.accept();
			Backend.start();
			tap(2);
			assertTrue(Backend.waitFor(() -> rows().getCount() == 12 && aid(0).equals("1721")));
			assertTrue(Backend.waitFor(() -> lateDone[0]));
			// Idling the main looper after the late request finishes lets any callback it posted
			// run before the list is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("1721", aid(0));

			tap(0);
			list.scrollListBy(300);
			assertTrue(Backend.waitFor(() -> rows().getCount() == 3 && aid(0).equals("1701")));
		} finally {
			// Restores the category, Backend and the listener even when an assertion fails.
			// MainApplication.queue is static, so a listener left attached would carry over into
			// later tests.
			synchronized (StandInServer.data()) {
				categories.add("6827", saved);
			}
			Backend.start();
			MainApplication.queue.removeRequestFinishedListener(finished);
		}
	}

	@Test
	public void aFailedPullEndsTheRefreshAndTheNextSuccessHidesTheNoResultView() {
		assertTrue(Backend.waitFor(() -> rows() != null && rows().getCount() == 3));
		View none = activity.findViewById(R.id.news_none_result_layout_zhubo);
		Backend.offline();
		try {
			pullDown();
			assertTrue(Backend.waitFor(() -> none.getVisibility() == View.VISIBLE));
		} finally {
			Backend.start();
		}
		// After the failed pull, the header text must be back to "下拉刷新" so that a second pull can
		// start.
		assertEquals("下拉刷新", ((TextView) activity.findViewById(R.id.drop_down_list_header_default_text)).getText().toString());
		pullDown();
		assertTrue(Backend.waitFor(() -> none.getVisibility() == View.GONE));
		assertEquals(3, rows().getCount());
	}

	/**
	 * Sends a synthetic drag straight to onTouchEvent: down at y 10, a move to y 900 after 50 ms,
	 * and up after 100 ms. That is an 890-pixel pull down.
	 */
	private void pullDown() {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 900, 0));
	}
}
