/*
 * Tests VideoSlidePage's two video tabs, their grids, and paging by scroll stops. setUp builds the
 * activity straight away and keeps a deep copy of category "36176", which restore writes back
 * under the data lock. Grids are found on tab pages through Lists.tab. The paging test swaps in a
 * doubled 39087 list and checks that scroll stops fetch each page once, including after a failure.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoSlidePageTest {

	private VideoSlidePage activity;
	private JsonObject categories;
	private JsonElement saved;

	@Before
	public void setUp() {
		Backend.start();
		categories = StandInServer.data().getAsJsonObject("categories");
		saved = categories.get("36176").deepCopy();
		activity = Robolectric.buildActivity(VideoSlidePage.class).setup().get();
	}

	@After
	public void restore() {
		synchronized (StandInServer.data()) {
			categories.add("36176", saved);
		}
	}

	private GridView grid(int position) {
		View tab = Lists.tab(activity, position);
		return tab == null ? null : (GridView) tab.findViewById(R.id.grid_tongyong);
	}

	private int cells(int position) {
		// -1 marks a tab page or adapter not yet created, so a wait for 3 or 20 cells cannot pass
		// by accident.
		return grid(position) == null || grid(position).getAdapter() == null ? -1 : grid(position).getAdapter().getCount();
	}

	@Test
	public void videoTabsShowTheirGridsAndACellOpensTheVideoArticle() {
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(2, strip.getChildCount());
		assertEquals("生存实况", ((TextView) strip.getChildAt(1)).getText().toString());
		// Both tabs must hold three cells before any click, so the second tab's grid is filled
		// without being selected.
		assertTrue(Backend.waitFor(() -> cells(0) == 3 && cells(1) == 3));
		assertEquals("1511", ((NewsRaiders) grid(0).getAdapter().getItem(0)).getAid());

		strip.getChildAt(1).performClick();
		// Clicking the strip's second child moves the pager to item 1.
		assertEquals(1, ((JazzyViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		GridView grid = grid(1);
		NewsRaiders first = (NewsRaiders) grid.getAdapter().getItem(0);
		assertEquals("1521", first.getAid());
		View cell = grid.getAdapter().getView(0, null, grid);
		// A grid cell shows the short title, while the detail intent below carries the full title.
		assertEquals(first.getShortTitle(), ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());

		// Grid position 0 is the first item; there is no header offset as on the ListView pages.
		grid.performItemClick(cell, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1521", detail.getStringExtra("aid"));
		assertEquals(first.getTitle(), detail.getStringExtra("title"));

		activity.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
		// The search button passes the fixed typeid 30493 to SearchPage.
		assertEquals(30493, search.getIntExtra("typeid", 0));
	}

	@Test
	public void aSecondScrollStopBeforeTheAnswerAndAFailedPageAskForNoPageTwice() {
		synchronized (StandInServer.data()) {
			JsonArray twice = categories.getAsJsonArray("39087").deepCopy();
			twice.addAll(categories.getAsJsonArray("39087"));
			categories.add("36176", twice);
		}
		// Rebuilt after the data change, so the grid loads the doubled list of 46 items instead of
		// what setUp's activity already requested.
		activity = Robolectric.buildActivity(VideoSlidePage.class).setup().get();
		assertTrue(Backend.waitFor(() -> cells(0) == 20));
		GridView grid = grid(0);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(grid, "mOnScrollListener");
		grid.setSelection(19);
		assertTrue(Backend.waitFor(() -> grid.getLastVisiblePosition() == 19));
		listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The count reaching at least 40 and staying at exactly 40 after settle shows the
		// touch-then-idle pair produced a single page request.
		assertTrue(Backend.waitFor(() -> cells(0) >= 40));
		Backend.settle();
		assertEquals(40, cells(0));

		grid.setSelection(39);
		assertTrue(Backend.waitFor(() -> grid.getLastVisiblePosition() == 39));
		Backend.offline();
		try {
			// Offline, the request for the third page fails. The finally block restores the
			// backend even if the listener throws.
			listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			Backend.settle();
		} finally {
			Backend.start();
		}
		// With 40 cells already shown, the failed page leaves the no-result layout hidden.
		assertEquals(View.GONE, Lists.tab(activity, 0).findViewById(R.id.tongyong_none_result_layout).getVisibility());
		listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Backend.waitFor(() -> cells(0) == 46));
		// Reaching 46 with 1018 at position 40 shows the retry asked for the failed third page,
		// the remaining 6 items, once more.
		assertEquals("1018", ((NewsRaiders) grid.getAdapter().getItem(40)).getAid());
	}
}
