/*
 * Covers ThreeLineActivity's tab strip, the grid on each tab page, and paging by scroll. Tab pages
 * are reached through Lists.tab and their GridView by id. cells() returns -1 until both page and
 * adapter exist, so waits can tell "not built" from "empty". Paging tests replace category "39102"
 * in the shared data with a copy of "39087", once or doubled, under the data lock. setUp saves the
 * original and restore puts it back.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.util.ReflectionHelpers;

import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThreeLineActivityTest {

	private JsonObject categories;
	private JsonElement saved;
	private ThreeLineActivity activity;
	private JazzyViewPager pager;

	@Before
	public void setUp() {
		Backend.start();
		categories = StandInServer.data().getAsJsonObject("categories");
		// Deep copy, so the saved value survives tests that replace or alter the "39102" entry.
		saved = categories.get("39102").deepCopy();
	}

	@After
	public void restore() {
		synchronized (StandInServer.data()) {
			categories.add("39102", saved);
		}
	}

	private void open() {
		activity = Robolectric.buildActivity(ThreeLineActivity.class).setup().get();
		pager = activity.findViewById(R.id.pager);
	}

	private View page(int position) {
		return Lists.tab(activity, position);
	}

	private GridView grid(int position) {
		// page(position) is null for a tab page not yet created, and the grid is then null as
		// well.
		return page(position) == null ? null : (GridView) page(position).findViewById(R.id.grid_tongyong);
	}

	private int cells(int position) {
		GridView grid = grid(position);
		return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
	}

	@Test
	public void tabsShowTheirCategoryGridsAndCellsOpenTheArticle() {
		open();
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		// The strip's first child holds one view per tab: four here, the third titled 工具.
		assertEquals(4, strip.getChildCount());
		assertEquals("工具", ((TextView) strip.getChildAt(2)).getText().toString());
		assertTrue(Backend.waitFor(() -> cells(0) == 3));
		assertEquals("1601", ((NewsRaiders) grid(0).getAdapter().getItem(0)).getAid());

		strip.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		// The selected tab takes the color #ff67AB5F while unselected tabs turn white.
		assertEquals(Color.parseColor("#ff67AB5F"), ((TextView) strip.getChildAt(2)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) strip.getChildAt(0)).getCurrentTextColor());
		assertTrue(Backend.waitFor(() -> cells(2) == 3));
		GridView tools = grid(2);
		assertEquals("1621", ((NewsRaiders) tools.getAdapter().getItem(0)).getAid());

		// Cell 1 opens article 1622 rather than 1621, so the click follows the tapped position and
		// not the first item.
		tools.performItemClick(tools.getAdapter().getView(1, null, tools), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1622", detail.getStringExtra("aid"));
		assertEquals("http://img.example/litpic/1622.jpg", detail.getStringExtra("litpic"));

		activity.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
		// The search button passes the fixed typeid 39106 and no_key_word 1 to SearchPage.
		assertEquals(39106, search.getIntExtra("typeid", 0));
		assertEquals(1, search.getIntExtra("no_key_word", 0));
	}

	@Test
	public void scrollingToTheLastCellLoadsTheNextPage() {
		synchronized (StandInServer.data()) {
			categories.add("39102", categories.get("39087").deepCopy());
		}
		open();
		// Twenty cells and a visible loading footer mark a full first page. The next page brings
		// the count to 23 and hides the footer.
		assertTrue(Backend.waitFor(() -> cells(0) == 20));
		View loadMore = page(0).findViewById(R.id.layout_loading);
		assertEquals(View.VISIBLE, loadMore.getVisibility());

		GridView grid = grid(0);
		grid.setSelection(19);
		assertTrue(Backend.waitFor(() -> grid.getLastVisiblePosition() == 19));
		// The grid's private scroll listener is read by reflection so a scroll stop can be
		// delivered directly. IDLE with cell 19 as the last visible position is what asks for the
		// next page.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(grid, "mOnScrollListener");
		listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Backend.waitFor(() -> cells(0) == 23));
		assertEquals("1023", ((NewsRaiders) grid.getAdapter().getItem(22)).getAid());
		assertEquals(View.GONE, loadMore.getVisibility());
	}

	@Test
	public void aSecondScrollStopBeforeTheAnswerAndAFailedPageAskForNoPageTwice() {
		synchronized (StandInServer.data()) {
			// Doubling the list gives 46 items, which load as pages of 20, 20 and 6.
			JsonArray twice = categories.getAsJsonArray("39087").deepCopy();
			twice.addAll(categories.getAsJsonArray("39087"));
			categories.add("39102", twice);
		}
		open();
		assertTrue(Backend.waitFor(() -> cells(0) == 20));
		GridView grid = grid(0);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(grid, "mOnScrollListener");
		grid.setSelection(19);
		assertTrue(Backend.waitFor(() -> grid.getLastVisiblePosition() == 19));
		listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Waiting for at least 40, then settling and still finding exactly 40, shows the
		// touch-then-idle pair led to a single page request.
		assertTrue(Backend.waitFor(() -> cells(0) >= 40));
		Backend.settle();
		assertEquals(40, cells(0));

		grid.setSelection(39);
		assertTrue(Backend.waitFor(() -> grid.getLastVisiblePosition() == 39));
		Backend.offline();
		try {
			// Offline, this third-page request fails. The finally block brings the backend back
			// even if the listener throws.
			listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			Backend.settle();
		} finally {
			Backend.start();
		}
		// With 40 cells already shown, the failed page leaves the no-result layout hidden.
		assertEquals(View.GONE, page(0).findViewById(R.id.tongyong_none_result_layout).getVisibility());
		listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Backend.waitFor(() -> cells(0) == 46));
		// The count reaching 46 with 1018 at position 40 shows the retry fetched the failed third
		// page again rather than moving past it.
		assertEquals("1018", ((NewsRaiders) grid.getAdapter().getItem(40)).getAid());
	}
}
