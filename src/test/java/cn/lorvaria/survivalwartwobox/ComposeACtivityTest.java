package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ComposeACtivityTest {

	private JsonObject categories;
	private JsonElement saved;
	private ComposeACtivity activity;
	private DropDownListView list;

	@Before
	public void setUp() {
		Backend.start();
		categories = StandInServer.data().getAsJsonObject("categories");
		// A deep copy is needed because tests add elements to the stored array in place; an
		// ordinary reference would change together with it.
		saved = categories.get("39102").deepCopy();
	}

	@After
	public void restore() {
		// The lock is taken on the same data object the tests lock in setCategory, so the restore
		// does not interleave with those edits.
		synchronized (StandInServer.data()) {
			categories.add("39102", saved);
		}
	}

	private void open() {
		activity = Robolectric.buildActivity(ComposeACtivity.class).setup().get();
		list = activity.findViewById(R.id.listview_zhubo);
	}

	private ListAdapter rows() {
		// Goes through Lists.rows instead of the ListView's own adapter, whose positions also
		// count header views; see the header offset in the first test.
		return Lists.rows(list);
	}

	private String firstAid() {
		return ((NewsRaiders) rows().getItem(0)).getAid();
	}

	/** Glide replaces the layout's placeholder with the loaded picture (cross-faded, or at once from its cache). */
	private boolean rowPictureShown() {
		ImageView icon = list.findViewById(R.id.iv_icon);
		return icon != null && (icon.getDrawable() instanceof TransitionDrawable || icon.getDrawable() instanceof GlideDrawable);
	}

	private void setCategory(JsonElement value) {
		synchronized (StandInServer.data()) {
			categories.add("39102", value);
		}
	}

	private static JsonArray repeated(int count) {
		// Cycles through aids 1601, 1602, 1603; for example repeated(5) gives 1601, 1602, 1603,
		// 1601, 1602, so long lists can be built from three articles.
		JsonArray aids = new JsonArray();
		for (int i = 0; i < count; i++) {
			aids.add(1601 + i % 3);
		}
		return aids;
	}

	@Test
	public void categoryButtonsReloadTheListAndRowsOpenTheArticle() {
		open();
		assertTrue(Backend.waitFor(() -> rows() != null && rows().getCount() == 3));
		assertEquals("1601", firstAid());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_list_zhubo).getVisibility());
		assertTrue(Backend.waitFor(this::rowPictureShown));

		ListView buttons = activity.findViewById(R.id.lift_btn);
		assertEquals("物料", ((TextView) buttons.getAdapter().getView(1, null, buttons).findViewById(R.id.names)).getText().toString());
		// Button 1 ("物料") switches to another category, whose first row is expected to be aid
		// 1611.
		buttons.performItemClick(buttons.getAdapter().getView(1, null, buttons), 1, 1);
		assertTrue(Backend.waitFor(() -> rows().getCount() == 3 && firstAid().equals("1611")));

		// The DropDownListView puts header views before the rows, so row 1 of the data (aid 1612)
		// sits at the header count plus 1 in the list.
		int position = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1612", detail.getStringExtra("aid"));
		assertEquals(((NewsRaiders) rows().getItem(1)).getTitle(), detail.getStringExtra("title"));
		assertEquals("http://img.example/litpic/1612.jpg", detail.getStringExtra("litpic"));

		activity.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
		// Search opens with the category group's typeid, given together with the filter type
		// "typeid".
		assertEquals("39096", search.getStringExtra("typeid"));
		assertEquals("typeid", search.getStringExtra("type"));
	}

	@Test
	public void loadMoreAppendsToTheLastPageAndAPullStartsPagingAgain() {
		setCategory(repeated(401));
		open();
		// 401 entries arrive in pages of 200: the first load shows 200, one "load more" gives 400,
		// and the next adds the last 1 and changes the footer to "没有更多了".
		assertTrue(Backend.waitFor(() -> rows() != null && rows().getCount() == 200));

		Button more = activity.findViewById(R.id.drop_down_list_footer_button);
		more.performClick();
		assertTrue(Backend.waitFor(() -> rows().getCount() == 400));
		assertEquals("点击加载更多", more.getText().toString());

		more.performClick();
		assertTrue(Backend.waitFor(() -> "没有更多了".equals(more.getText().toString())));
		assertEquals(401, rows().getCount());
		assertEquals("1601", firstAid());

		pullDown();
		// A pull resets paging to the first page of 200, and after it the footer must load again
		// instead of staying on "no more".
		assertTrue(Backend.waitFor(() -> rows().getCount() == 200));
		assertEquals("点击加载更多", more.getText().toString());
		more.performClick();
		assertTrue(Backend.waitFor(() -> rows().getCount() == 400));
	}

	private void pullDown() {
		// Press at y 10, drag to y 900 in 50 ms, then release; the 890-pixel drag is meant to be
		// far enough to trigger the list's refresh.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	@Test
	public void pullingDownReloadsTheFirstPage() {
		open();
		assertTrue(Backend.waitFor(() -> rows() != null && rows().getCount() == 3));
		JsonArray two = new JsonArray();
		two.add(1603);
		two.add(1602);
		setCategory(two);
		pullDown();
		assertTrue(Backend.waitFor(() -> rows().getCount() == 2));
		assertEquals("1603", firstAid());

		TextView header = activity.findViewById(R.id.drop_down_list_header_default_text);
		// After the refresh finishes the header must be back to its idle "pull to refresh" text.
		assertEquals("下拉刷新", header.getText().toString());
		two.add(1601);
		setCategory(two);
		pullDown();
		assertTrue(Backend.waitFor(() -> rows().getCount() == 3));
	}

	@Test
	public void aServerFailureShowsTheNoResultViewAndAToast() {
		// A string instead of an array of aids makes the server's answer for this category
		// unusable, which the screen must report with the no-result view and a network toast.
		setCategory(new JsonPrimitive("broken"));
		open();
		assertTrue(Backend.waitFor(() -> activity.findViewById(R.id.news_none_result_layout_zhubo).getVisibility() == View.VISIBLE));
		assertEquals("请检查网络是否连接正常", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_list_zhubo).getVisibility());
	}

	@Test
	public void aFailedPullEndsTheRefreshAndTheNextSuccessHidesTheNoResultView() {
		open();
		assertTrue(Backend.waitFor(() -> rows() != null && rows().getCount() == 3));
		View none = activity.findViewById(R.id.news_none_result_layout_zhubo);
		setCategory(new JsonPrimitive("broken"));
		pullDown();
		assertTrue(Backend.waitFor(() -> none.getVisibility() == View.VISIBLE));
		// A failed pull must still end the refresh, so the header is back to its idle text.
		assertEquals("下拉刷新", ((TextView) activity.findViewById(R.id.drop_down_list_header_default_text)).getText().toString());

		setCategory(saved);
		pullDown();
		assertTrue(Backend.waitFor(() -> none.getVisibility() == View.GONE));
		assertEquals(3, rows().getCount());
	}

	/** The second category's first try waits out its 2 s timeout on a socket that never answers, so its answer comes after the third category has loaded. */
	@Test
	public void aLateAnswerOfThePreviousCategoryLeavesTheNewCategoryShown() throws Exception {
		setCategory(repeated(12));
		open();
		assertTrue(Backend.waitFor(() -> rows() != null && rows().getCount() == 12));
		ListView buttons = activity.findViewById(R.id.lift_btn);
		boolean[] lateDone = {false};
		// Sets the flag once any finished request's URL holds typeid=39104, the category that
		// button 1 requests here.
		RequestQueue.RequestFinishedListener<Object> finished = r -> lateDone[0] |= r.getUrl().contains("typeid=39104");
		MainApplication.queue.addRequestFinishedListener(finished);
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// Bounds accept() to 10 s; without a connection by then it throws, and the test fails
			// instead of hanging.
			silent.setSoTimeout(10000);
			// Points the HTTP proxy at the silent socket so the next request connects to it and
			// gets no answer.
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			buttons.performItemClick(buttons.getAdapter().getView(1, null, buttons), 1, 1);
			list.scrollListBy(300);
			// Blocks until the stalled request has connected, so the third category is only
			// requested once the second one is already stuck.
			silent.accept();
			Backend.start();
			buttons.performItemClick(buttons.getAdapter().getView(2, null, buttons), 2, 2);
			assertTrue(Backend.waitFor(() -> rows().getCount() == 3 && firstAid().equals("1621")));
			assertTrue(Backend.waitFor(() -> lateDone[0]));
			// Runs any pending main-thread work, such as delivering the late answer, before
			// checking that the third category's rows are still shown.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("1621", firstAid());
		} finally {
			// Runs even when an assertion fails, and the listener is removed, so neither change
			// affects later tests.
			Backend.start();
			MainApplication.queue.removeRequestFinishedListener(finished);
		}
	}
}
