/*
 * Robolectric tests for NewsListPageArc, which is opened with an intent carrying "typeid" and
 * "title" and then loads that category's articles into a DropDownListView. Row reading and the
 * pull-down gesture come from NewsListPageTest's static rows and pull helpers. The tests cover the
 * first load, paging through the footer button and through scrolling, pull-to-refresh, and
 * recovery after a load fails while Backend.offline() is in effect. Each offline section restarts
 * the backend in a finally block, so the steps after it and later tests get a working backend
 * again.
 */
package cn.lorvaria.survivalwartwobox;

import static cn.lorvaria.survivalwartwobox.NewsListPageTest.pull;
import static cn.lorvaria.survivalwartwobox.NewsListPageTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.survivalwartwobox.view.DropDownListView;

@RunWith(RobolectricTestRunner.class)
public class NewsListPageArcTest {

	@Before
	public void setUp() {
		// Restarts the backend before each test, so an offline state left by another test does not
		// leak into this one.
		Backend.start();
	}

	@Test
	public void listsTheArticlesOfTheArcenumid() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListPageArc.class);
		intent.putExtra("typeid", 6807);
		intent.putExtra("title", "家具制作");
		NewsListPageArc activity = Robolectric.buildActivity(NewsListPageArc.class, intent).setup().get();
		DropDownListView listView = (DropDownListView) activity.findViewById(R.id.listview);

		// Loading is asynchronous, so the test waits for the three rows before checking them.
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 3));
		assertEquals("桌子制作", rows(listView).get(0).getTitle());
		assertEquals("家具制作", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_list).getVisibility());
	}

	private NewsListPageArc open(int typeid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListPageArc.class);
		intent.putExtra("typeid", typeid);
		intent.putExtra("title", "每日更新");
		return Robolectric.buildActivity(NewsListPageArc.class, intent).setup().get();
	}

	/**
	 * Takes the list to its last row and reports an idle scroll state to the list's own listener,
	 * so the list's end-of-list handling runs without a real fling.
	 */
	private static void scrollToBottom(DropDownListView listView) {
		listView.setSelection(listView.getCount() - 1);
		// The result is ignored because this wait only gives the layout time to bring the last row
		// on screen.
		Backend.waitFor(() -> listView.getLastVisiblePosition() == listView.getCount() - 1);
		listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void theFooterAppendsTheNextPageAlsoAfterAFailure() {
		// Category 39087 has 23 articles: 20 on the first page and 3 on the second.
		NewsListPageArc activity = open(39087);
		DropDownListView listView = (DropDownListView) activity.findViewById(R.id.listview);
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 20));
		Button footer = (Button) activity.findViewById(R.id.drop_down_list_footer_button);
		// With the backend offline, the footer click fails; the footer must become enabled again
		// with its reload label rather than stay stuck.
		Backend.offline();
		try {
			footer.performClick();
			assertTrue(Backend.waitFor(() -> footer.isEnabled()));
			assertEquals("点击加载更多", footer.getText().toString());
		} finally {
			Backend.start();
		}
		footer.performClick();
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 23));
		assertEquals("1001", rows(listView).get(0).getAid());
		// Row 20 holding aid 1021 shows that the second page was appended after the first 20 rows
		// rather than replacing them.
		assertEquals("1021", rows(listView).get(20).getAid());
		assertEquals("没有更多了", footer.getText().toString());
	}

	@Test
	public void scrollingLoadsTheNextPageAgainAfterARefreshAndAfterAFailure() {
		NewsListPageArc activity = open(39087);
		DropDownListView listView = (DropDownListView) activity.findViewById(R.id.listview);
		View noResult = activity.findViewById(R.id.news_none_result_layout);
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 20));
		scrollToBottom(listView);
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 23));
		// A pull only starts from the top of the list, so the list is first scrolled back to row
		// 0.
		listView.setSelection(0);
		Backend.waitFor(() -> listView.getFirstVisiblePosition() == 0);
		pull(listView);
		// Refreshing drops the appended page and leaves 20 rows, so the next scroll has to fetch
		// page two again.
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 20));
		Backend.offline();
		try {
			scrollToBottom(listView);
			assertTrue(Backend.waitFor(() -> noResult.getVisibility() == View.VISIBLE));
		} finally {
			Backend.start();
		}
		scrollToBottom(listView);
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 23));
		assertEquals("1021", rows(listView).get(20).getAid());
		assertEquals(View.GONE, noResult.getVisibility());
	}

	/**
	 * In category 6807 all three articles fit on one page, so a successful pull keeps exactly 3
	 * rows, while a failed pull shows the no-result view; in both cases the header must fall back
	 * to its idle text.
	 */
	@Test
	public void aPullEndsAfterAFailureAndOnALastPage() {
		NewsListPageArc activity = open(6807);
		DropDownListView listView = (DropDownListView) activity.findViewById(R.id.listview);
		View noResult = activity.findViewById(R.id.news_none_result_layout);
		TextView header = (TextView) activity.findViewById(R.id.drop_down_list_header_default_text);
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 3));
		Backend.offline();
		try {
			pull(listView);
			assertTrue(Backend.waitFor(() -> noResult.getVisibility() == View.VISIBLE && "下拉刷新".equals(header.getText().toString())));
		} finally {
			Backend.start();
		}
		pull(listView);
		assertTrue(Backend.waitFor(() -> noResult.getVisibility() == View.GONE && "下拉刷新".equals(header.getText().toString())));
		assertEquals(3, rows(listView).size());
	}
}
