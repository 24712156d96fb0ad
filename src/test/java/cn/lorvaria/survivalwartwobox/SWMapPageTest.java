/*
 * Robolectric tests for SWMapPage opened with typeid 39087: the first page of 20 cells, opening a
 * cell's article, searching within the typeid, and paging by scroll. scroll() calls the grid's
 * private scroll listener, so paging is triggered without a real fling. setUp deep-copies the
 * server's "categories" and tearDown restores them, because one test appends 20 ids to category
 * 39087.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SWMapPageTest {

	private SWMapPage activity;
	private GridView grid;
	/**
	 * Deep copy of the server's category lists, written back in tearDown so appended ids never
	 * reach the next test.
	 */
	private JsonElement categories;

	@Before
	public void setUp() {
		Backend.start();
		categories = StandInServer.data().get("categories").deepCopy();
		open();
	}

	@After
	public void tearDown() {
		JsonObject d = StandInServer.data();
		synchronized (d) {
			d.add("categories", categories);
		}
	}

	/**
	 * Rebuilds the activity and the grid. It is called a second time after Backend.offline(), so a
	 * page can start with a failed first request.
	 */
	private void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SWMapPage.class);
		intent.putExtra("typeid", 39087);
		intent.putExtra("title", "每日更新");
		activity = Robolectric.buildActivity(SWMapPage.class, intent).setup().get();
		grid = activity.findViewById(R.id.grid_tongyong);
	}

	/**
	 * -1 means no adapter has been set yet, which is distinct from an empty adapter (0).
	 */
	private int cells() {
		return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
	}

	@Test
	public void theGridOfTheTypeidOpensACellAndSearchesItsCategory() {
		assertTrue(Backend.waitFor(() -> cells() == 20));
		assertEquals(View.GONE, activity.findViewById(R.id.loading_tishi).getVisibility());
		NewsRaiders third = (NewsRaiders) grid.getAdapter().getItem(2);
		View cell = grid.getAdapter().getView(2, null, grid);
		assertEquals(third.getShortTitle(), ((TextView) cell.findViewById(R.id.tv_tongyong_title)).getText().toString());

		// Clicks the third cell, position 2, whose aid is "1003"; the picture URL sent on is
		// derived from that aid.
		grid.performItemClick(cell, 2, 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1003", detail.getStringExtra("aid"));
		assertEquals(third.getTitle(), detail.getStringExtra("title"));
		assertEquals("http://img.example/litpic/1003.jpg", detail.getStringExtra("litpic"));

		activity.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
		assertEquals(39087, search.getIntExtra("typeid", 0));
		assertEquals("typeid", search.getStringExtra("type"));
		// The search page is sent the typeid as an int, "typeid" as the search type and intenttype
		// 0.
		assertEquals(0, search.getIntExtra("intenttype", -1));
	}

	/**
	 * Reads the grid's private mOnScrollListener field and calls it directly, so a scroll state
	 * can be delivered without any real touch input.
	 */
	private void scroll(int state) {
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(grid, "mOnScrollListener");
		listener.onScrollStateChanged(grid, state);
	}

	@Test
	public void aScrollOnTheGridLeftByAFailedFirstPageAsksNothing() {
		// The first page fails while offline, leaving the no-result layout shown. After going back
		// online, an idle scroll must request nothing, so the adapter stays null.
		Backend.offline();
		open();
		assertTrue(Backend.waitFor(() -> activity.findViewById(R.id.tongyong_none_result_layout).getVisibility() == View.VISIBLE));
		Backend.start();
		scroll(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Backend.settle();
		assertNull(grid.getAdapter());
	}

	@Test
	public void oneScrollAsksOnePageAndAFailedPageIsAskedAgain() {
		// Appends ids 1001 to 1020 to category 39087 so that more than two pages exist. A failed
		// second page followed by a retry must then yield exactly 40 cells, with aid "1021" at
		// position 20.
		JsonObject d = StandInServer.data();
		synchronized (d) {
			JsonArray cat = d.getAsJsonObject("categories").getAsJsonArray("39087");
			for (int i = 0; i < 20; i++) {
				cat.add(1001 + i);
			}
		}
		assertTrue(Backend.waitFor(() -> cells() == 20));
		grid.setSelection(19);
		assertTrue(Backend.waitFor(() -> grid.getLastVisiblePosition() == 19));
		Backend.offline();
		scroll(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Backend.waitFor(() -> activity.findViewById(R.id.tongyong_none_result_layout).getVisibility() == View.VISIBLE));
		Backend.start();
		// TOUCH_SCROLL followed by IDLE imitates a new scroll gesture after the failed one.
		scroll(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Backend.waitFor(() -> cells() >= 40));
		Backend.settle();
		// Waiting for at least 40 and then settling checks that the retried page was appended only
		// once.
		assertEquals(40, cells());
		assertEquals("1021", ((NewsRaiders) grid.getAdapter().getItem(20)).getAid());
	}

	@Test
	public void scrollingToTheLastCellAppendsTheNextPage() {
		assertTrue(Backend.waitFor(() -> cells() == 20));
		View loadMore = activity.findViewById(R.id.layout_loading);
		// The load-more footer shows while more pages may follow. The second page brings only 3
		// cells (20 to 23), after which the footer is hidden.
		assertEquals(View.VISIBLE, loadMore.getVisibility());

		grid.setSelection(19);
		assertTrue(Backend.waitFor(() -> grid.getLastVisiblePosition() == 19));
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(grid, "mOnScrollListener");
		listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Backend.waitFor(() -> cells() == 23));
		assertEquals("1021", ((NewsRaiders) grid.getAdapter().getItem(20)).getAid());
		assertEquals(View.GONE, loadMore.getVisibility());
	}
}
