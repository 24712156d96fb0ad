/*
 * Opens HCBListPage with typeid 39102 and title 资源 and checks its grid. It covers the cells loaded
 * for that typeid, the intents a cell and the search box start, paging on scroll, and the
 * no-result view when loading fails or no network is reported. The categories map in
 * StandInServer.data() is deep-copied before each test and restored after, because one test
 * appends entries to category 39102.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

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
public class HCBListPageTest {

	private HCBListPage activity;
	private GridView grid;
	private JsonElement categories;

	@Before
	public void setUp() {
		Backend.start();
		categories = StandInServer.data().get("categories").deepCopy();
	}

	@After
	public void tearDown() {
		JsonObject d = StandInServer.data();
		synchronized (d) {
			d.add("categories", categories);
		}
	}

	/**
	 * Builds a new activity on each call and replaces both fields, so a test can reopen the screen
	 * after changing the data.
	 */
	private void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HCBListPage.class);
		intent.putExtra("typeid", 39102);
		intent.putExtra("title", "资源");
		activity = Robolectric.buildActivity(HCBListPage.class, intent).setup().get();
		grid = activity.findViewById(R.id.grid_tongyong);
	}

	@Test
	public void theGridOfTheTypeidOpensACellAndSearchesItsCategory() {
		open();
		// The category's entries give three cells, the first with aid 1601. Tapping the second
		// cell opens its article with aid and litpic extras.
		assertTrue(Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
		assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
		assertEquals("1601", ((NewsRaiders) grid.getAdapter().getItem(0)).getAid());

		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1602", detail.getStringExtra("aid"));
		assertEquals("http://img.example/litpic/1602.jpg", detail.getStringExtra("litpic"));

		// The search box passes the typeid on, together with intenttype 0.
		activity.findViewById(R.id.searched).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
		assertEquals(39102, search.getIntExtra("typeid", 0));
		assertEquals(0, search.getIntExtra("intenttype", -1));
	}

	@Test
	public void noPageIsAskedBeforeTheFirstAndOneScrollAsksOnePage() {
		// After a failed first load, an idle scroll must not ask for a page: once the backend
		// settles, the grid still has no adapter.
		Backend.offline();
		open();
		assertTrue(Backend.waitFor(() -> activity.findViewById(R.id.tongyong_none_result_layout).getVisibility() == View.VISIBLE));
		Backend.start();
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Backend.settle();
		assertNull(grid.getAdapter());

		// Adds 40 entries (aids 1001 to 1020, twice) to the three already there, 43 in all. With
		// pages of 20, the first load shows 20 and one scroll must bring the count to exactly 40,
		// not 43.
		JsonObject d = StandInServer.data();
		synchronized (d) {
			JsonArray cat = d.getAsJsonObject("categories").getAsJsonArray("39102");
			for (int i = 0; i < 40; i++) {
				cat.add(1001 + i % 20);
			}
		}
		open();
		assertTrue(Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20));
		// Scrolls to the last cell and waits for it to be laid out. Only then does it send a touch
		// scroll followed by idle to the listener read from the grid's private field.
		grid.setSelection(19);
		assertTrue(Backend.waitFor(() -> grid.getLastVisiblePosition() == 19));
		scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Backend.waitFor(() -> grid.getAdapter().getCount() >= 40));
		Backend.settle();
		assertEquals(40, grid.getAdapter().getCount());
	}

	@Test
	public void withoutANetworkTheNoResultViewReplacesTheGrid() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's shadow now reports no active network. The screen must then show the
		// no-result view, hide the grid and the loading hint, and never set an adapter.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		open();
		assertTrue(Backend.waitFor(() -> activity.findViewById(R.id.tongyong_none_result_layout).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.loading_tishi).getVisibility());
		assertNull(grid.getAdapter());
	}
}
