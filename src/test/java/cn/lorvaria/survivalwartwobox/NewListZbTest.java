/*
 * Exercises NewListZb opened with typeid 39087 and title 每日更新: paging on scroll, keyword filtering
 * through the edit field, and behaviour after a failed first load. setUp opens the screen and
 * waits for its first 20 rows, and rows() from NewsListPageTest reads the loaded items. The
 * categories map is copied before each test and restored after, because one test appends to
 * category 39087.
 */
package cn.lorvaria.survivalwartwobox;

import static cn.lorvaria.survivalwartwobox.NewsListPageTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.survivalwartwobox.view.DropDownListView;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewListZbTest {

	private NewListZb activity;
	private DropDownListView listView;
	private EditText edit;
	private JsonElement categories;

	@Before
	public void setUp() {
		Backend.start();
		categories = StandInServer.data().get("categories").deepCopy();
		open();
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 20));
		assertEquals("每日更新", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
	}

	@After
	public void tearDown() {
		JsonObject d = StandInServer.data();
		synchronized (d) {
			d.add("categories", categories);
		}
	}

	private void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewListZb.class);
		intent.putExtra("typeid", 39087);
		intent.putExtra("title", "每日更新");
		activity = Robolectric.buildActivity(NewListZb.class, intent).setup().get();
		listView = (DropDownListView) activity.findViewById(R.id.listview);
		edit = (EditText) activity.findViewById(R.id.edit);
	}

	/**
	 * Selects the last row and waits, without asserting, until it is laid out. It then calls the
	 * list's own onScrollStateChanged with idle.
	 */
	private void scrollToTheEnd() {
		listView.setSelection(listView.getCount() - 1);
		Backend.waitFor(() -> listView.getLastVisiblePosition() == listView.getCount() - 1);
		listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void everyScrollAppendsAPageAndAKeywordStartsAtItsFirstPage() {
		// Adds aids 1001 to 1020 to the category's 23 entries, 43 in all: one scroll brings 40
		// rows and the next brings the last 3.
		JsonObject d = StandInServer.data();
		synchronized (d) {
			JsonArray cat = d.getAsJsonObject("categories").getAsJsonArray("39087");
			for (int i = 0; i < 20; i++) {
				cat.add(1001 + i);
			}
		}
		scrollToTheEnd();
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 40));
		scrollToTheEnd();
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 43));

		// The added aids repeat 1003 and 1012, so 电路, which matches two rows in the unchanged
		// data, now matches four, with 1003 first.
		activity.findViewById(R.id.ed_click).performClick();
		edit.setText("电路");
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 4));
		assertEquals("1003", rows(listView).get(0).getAid());
	}

	@Test
	public void afterAFailedFirstLoadScrollingAsksNothingAndSearchShowsTheList() {
		// After an offline first load shows the no-result view, an idle scroll must ask for
		// nothing. The search button then loads the first 20 rows and hides the no-result view.
		Backend.offline();
		open();
		View noResult = activity.findViewById(R.id.news_none_result_layout);
		assertTrue(Backend.waitFor(() -> noResult.getVisibility() == View.VISIBLE));
		Backend.start();
		listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Backend.settle();

		activity.findViewById(R.id.searchbtn).performClick();
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 20));
		assertEquals(View.GONE, noResult.getVisibility());
	}

	@Test
	public void typingAKeywordFiltersTheList() {
		// Tapping ed_click shows the keyword field. Typing filters the list to the two matching
		// articles, and clearing it brings back the first 20 rows.
		activity.findViewById(R.id.ed_click).performClick();
		assertEquals(View.VISIBLE, edit.getVisibility());

		edit.setText("电路");
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 2));
		assertEquals("1003", rows(listView).get(0).getAid());
		assertEquals("1012", rows(listView).get(1).getAid());

		edit.setText("");
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 20));
	}

	@Test
	public void aKeywordWithoutMatchesKeepsTheRowsAndSaysSo() {
		// A keyword with no match only shows a toast and leaves the 20 rows in place.
		activity.findViewById(R.id.ed_click).performClick();
		edit.setText("不存在的物品");
		assertTrue(Backend.waitFor(() -> "没有搜索到物品".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(20, rows(listView).size());
	}

	@Test
	public void scrollingToTheLastRowAppendsTheNextPage() {
		// From 20 rows, one scroll to the end appends the remaining 3, the last of them aid 1023.
		listView.setSelection(listView.getCount() - 1);
		Backend.waitFor(() -> listView.getLastVisiblePosition() == listView.getCount() - 1);
		listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Backend.waitFor(() -> rows(listView).size() == 23));
		assertEquals("1023", rows(listView).get(22).getAid());
	}
}
