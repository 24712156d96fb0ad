/*
 * Robolectric tests for the recipe activity BaseicPage, run against StandInServer through the
 * proxy that Backend.start sets. Each test builds the activity and uses Backend.waitFor until a
 * tab's list adapter holds the expected rows. It then checks the tab strip, the row data and the
 * detail intent that a row click starts. Both tests share the server's live "categories" tree:
 * setUp saves a deep copy of category "5917" and restore puts it back, so emptying that category
 * in one test does not reach later tests.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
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

import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BaseicPageTest {

	private JsonObject categories;
	private JsonElement saved;
	private BaseicPage activity;

	@Before
	public void setUp() {
		Backend.start();
		categories = StandInServer.data().getAsJsonObject("categories");
		// A deep copy is needed because the test replaces the live entry, and a plain reference
		// would not keep the original rows.
		saved = categories.get("5917").deepCopy();
	}

	@After
	public void restore() {
		// Locks the shared data tree, as the empty-category test does when it edits it, so the
		// swap back happens under the same monitor.
		synchronized (StandInServer.data()) {
			categories.add("5917", saved);
		}
	}

	private View page(int position) {
		return Lists.tab(activity, position);
	}

	private ListView list(int position) {
		// The tab view can be null while the pager has not built that page yet; the null is passed
		// on so the waitFor conditions can simply poll again.
		return page(position) == null ? null : (ListView) page(position).findViewById(R.id.grid_tongyong);
	}

	private ListAdapter rows(int position) {
		ListView list = list(position);
		return list == null ? null : list.getAdapter();
	}

	@Test
	public void recipeTabsShowTheirGridsAndACellOpensTheRecipe() {
		activity = Robolectric.buildActivity(BaseicPage.class).setup().get();
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(11, strip.getChildCount());
		assertEquals("基本合成", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("其他合成", ((TextView) strip.getChildAt(10)).getText().toString());
		// The first tab is fed by category "5917", the one the empty-category test clears; three
		// rows is that category's seeded size.
		assertTrue(Backend.waitFor(() -> rows(0) != null && rows(0).getCount() == 3));
		assertEquals("2001", ((NewsRaiders) rows(0).getItem(0)).getAid());
		// Builds a real row view from the adapter so the click below has a view to pass, and so
		// the title binding can be checked against the item.
		View row = list(0).getAdapter().getView(0, null, list(0));
		assertEquals(((NewsRaiders) rows(0).getItem(0)).getTitle(), ((TextView) row.findViewById(R.id.tv_newsraiders_title)).getText().toString());

		ListView first = list(0);
		// The click goes through the list's item-click listener; the started intent carries the
		// row's aid and litpic to NewsDetailActivity.
		first.performItemClick(row, 0, first.getAdapter().getItemId(0));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2001", detail.getStringExtra("aid"));
		assertEquals("http://img.example/litpic/2001.jpg", detail.getStringExtra("litpic"));

		// A click on strip child 3 moves the pager to page 3. That tab's list fills only after its
		// own request returns, hence the second wait.
		strip.getChildAt(3).performClick();
		assertEquals(3, ((JazzyViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(Backend.waitFor(() -> rows(3) != null && rows(3).getCount() == 3));
		assertEquals("2031", ((NewsRaiders) rows(3).getItem(0)).getAid());
	}

	@Test
	public void anEmptyRecipeCategoryShowsTheNoResultView() {
		synchronized (StandInServer.data()) {
			// The category is emptied before the activity is built, so the very first request for
			// tab 0 already gets an empty array.
			categories.add("5917", new JsonArray());
		}
		activity = Robolectric.buildActivity(BaseicPage.class).setup().get();
		assertTrue(Backend.waitFor(() -> page(0) != null && page(0).findViewById(R.id.tongyong_none_result_layout).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, page(0).findViewById(R.id.loading_tishi).getVisibility());
		// With no items, the list is given no adapter at all, so rows(0) is null rather than a
		// zero-count adapter.
		assertEquals(null, rows(0));
	}
}
