/*
 * Robolectric tests for NewsListPage opened on category 39087; setUp waits until the first 20
 * article rows are loaded. The static helpers rows, pull and pullOnEmptied are shared with
 * NewsListPageArcTest. Tests that change StandInServer.data() put the original values back in a
 * finally block, so later tests see the same articles.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsListPageTest {

	private NewsListPage activity;
	private DropDownListView listView;

	/**
	 * Collects only the adapter items that are NewsRaiders and skips any other item, so positions
	 * in the result count articles only. A missing adapter gives an empty list, which lets waitFor
	 * conditions run before the first load finishes.
	 */
	static List<NewsRaiders> rows(DropDownListView listView) {
		List<NewsRaiders> out = new ArrayList<NewsRaiders>();
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof NewsRaiders) {
				out.add((NewsRaiders) adapter.getItem(i));
			}
		}
		return out;
	}

	/**
	 * Sends a synthetic drag: down at y=10, moves to y=300 and y=700, then up, all sharing one
	 * down time and spread over 150 ms. The total drag of 690 px is what triggers the list's
	 * pull-to-refresh.
	 */
	static void pull(DropDownListView listView) {
		long t = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 700, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 700, 0));
	}

	/** Empties a category of the stand-in server, pulls, and puts the category back. */
	static void pullOnEmptied(DropDownListView listView, String category, BooleanSupplier ended) {
		JsonObject categories = StandInServer.data().getAsJsonObject("categories");
		// The removed array is kept so it can be put back; adding under the same key then replaces
		// the category with an empty array.
		JsonElement items = categories.remove(category);
		categories.add(category, new JsonArray());
		try {
			pull(listView);
			assertTrue(Backend.waitFor(ended));
		} finally {
			// Restoring in finally keeps the category intact even when the wait assertion fails.
			categories.add(category, items);
		}
	}

	private NewsListPage open(int typeid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListPage.class);
		intent.putExtra("typeid", typeid);
		intent.putExtra("title", "每日更新");
		intent.putExtra("type", "typeid");
		return Robolectric.buildActivity(NewsListPage.class, intent).setup().get();
	}

	@Before
	public void setUp() {
		Backend.start();
		activity = open(39087);
		listView = (DropDownListView) activity.findViewById(R.id.listview);
		// Every test starts from a fully loaded first page of 20 rows.
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 20));
	}

	@Test
	public void showsTheCategoryAndTheFooterLoadsTheSecondPage() {
		// Adapter positions include header views, so the first article sits at
		// getHeaderViewsCount().
		View first = listView.getAdapter().getView(listView.getHeaderViewsCount(), null, listView);
		assertEquals("每日更新1", ((TextView) first.findViewById(R.id.tv_newsraiders_title)).getText().toString());

		Button footer = (Button) activity.findViewById(R.id.drop_down_list_footer_button);
		footer.performClick();
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 23));
		// The second page adds aids 1021 to 1023, so the last of 23 rows is 1023, and the footer
		// then shows its end label.
		assertEquals("1023", rows(listView).get(22).getAid());
		assertEquals("没有更多了", footer.getText().toString());
	}

	@Test
	public void pullingDownReloadsTheFirstPage() {
		JsonObject article = null;
		// Finds the article with aid 1001 in the shared data so its short title can be changed on
		// the server side.
		for (JsonElement e : StandInServer.data().getAsJsonArray("articles")) {
			if (e.getAsJsonObject().get("aid").getAsString().equals("1001")) {
				article = e.getAsJsonObject();
			}
		}
		String shortTitle = article.get("shorttitle").getAsString();
		article.addProperty("shorttitle", "每日更新1 新版");
		try {
			pull(listView);
			assertTrue(Backend.waitFor(() -> rows(listView).get(0).getShortTitle().equals("每日更新1 新版")));
			// The refresh replaces the rows instead of appending, so the count stays at 20.
			assertEquals(20, rows(listView).size());
			TextView updated = (TextView) activity.findViewById(R.id.drop_down_list_header_second_text);
			assertTrue(updated.getText().toString().startsWith("更新于"));
		} finally {
			article.addProperty("shorttitle", shortTitle);
		}
	}

	@Test
	public void failedAndEmptyLoadsEndAndALaterRefreshHidesTheNoResultView() {
		View noResult = activity.findViewById(R.id.news_none_result_layout);
		TextView header = (TextView) activity.findViewById(R.id.drop_down_list_header_default_text);
		Button footer = (Button) activity.findViewById(R.id.drop_down_list_footer_button);
		Backend.offline();
		try {
			// An offline pull must end: the no-result view appears and the header goes back to its
			// idle text.
			pull(listView);
			assertTrue(Backend.waitFor(() -> noResult.getVisibility() == View.VISIBLE && "下拉刷新".equals(header.getText().toString())));
			// A footer click that fails must re-enable the footer with its reload label.
			footer.performClick();
			assertTrue(Backend.waitFor(() -> footer.isEnabled()));
			assertEquals("点击加载更多", footer.getText().toString());
		} finally {
			Backend.start();
		}
		// Back online, a successful pull hides the no-result view; after that, a pull on an
		// emptied category shows it again.
		pull(listView);
		assertTrue(Backend.waitFor(() -> noResult.getVisibility() == View.GONE && "下拉刷新".equals(header.getText().toString())));
		pullOnEmptied(listView, "39087", () -> noResult.getVisibility() == View.VISIBLE && "下拉刷新".equals(header.getText().toString()));
	}

	@Test
	public void searchButtonOpensSearchPageForTheCategory() {
		activity.findViewById(R.id.btn_search).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), started.getComponent().getClassName());
		assertEquals(39087, started.getIntExtra("typeid", 0));
		assertEquals("typeid", started.getStringExtra("type"));
	}

	@Test
	public void aRowOpensItsArticle() {
		// Position header count + 1 is the second article, aid 1002, whose title and litpic are
		// then passed on to NewsDetailActivity.
		int position = listView.getHeaderViewsCount() + 1;
		listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, listView.getAdapter().getItemId(position));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1002", started.getStringExtra("aid"));
		assertEquals("新版本僵尸夜晚更危险了", started.getStringExtra("title"));
		assertEquals("http://img.example/litpic/1002.jpg", started.getStringExtra("litpic"));
	}

	@Test
	public void anEmptyCategoryShowsTheNoResultView() {
		// Category 99999 has no articles, so the page shows the no-result view and hides the
		// progress view.
		NewsListPage empty = open(99999);
		assertTrue(Backend.waitFor(() -> empty.findViewById(R.id.news_none_result_layout).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, empty.findViewById(R.id.progress_list).getVisibility());
	}
}
