/*
 * Tests the favourites list page: an article starred from its detail page must show up there, and
 * a tap on its row must reopen that article with its id, title and picture address. The list page
 * loads its rows asynchronously, so each check waits on Backend.waitFor before reading the
 * ListView. The CollectDao instance is read again on each page, so any favourite left over from
 * another test would change the row counts asserted here.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.survivalwartwobox.dao.CollectDao;
import cn.lorvaria.survivalwartwobox.data.CollectData;

@RunWith(RobolectricTestRunner.class)
public class CollectListPageTest {

	/**
	 * Obtained from the application context in setUp; used only to list and delete stored
	 * favourites around each test.
	 */
	private CollectDao dao;

	@Before
	public void setUp() {
		Backend.start();
		dao = CollectDao.getInstance(RuntimeEnvironment.getApplication());
		// Runs the same cleanup as @After before the test as well, so the list starts empty even
		// if an earlier run stopped before its own cleanup.
		removeAll();
	}

	@After
	public void removeAll() {
		for (CollectData data : dao.getCollectList()) {
			dao.delete(data.getAid());
		}
	}

	@Test
	public void listsTheStarredArticleAndARowOpensIt() {
		NewsDetailActivity article = NewsDetailActivityTest.open("1008", "新手必看：第一天怎么活");
		// Clicking the collect icon is what stores the favourite; the list page below reads it
		// back rather than being seeded directly.
		article.findViewById(R.id.strategy_detail_collect_img).performClick();

		CollectListPage page = Robolectric.buildActivity(CollectListPage.class).setup().get();
		ListView listView = (ListView) page.findViewById(R.id.listview);
		// The adapter is attached only once the page's load finishes, so both a null adapter and a
		// wrong count are waited out instead of failing at once.
		assertTrue(Backend.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1));
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("新手必看：第一天怎么活", ((TextView) row.findViewById(R.id.tv_newsraiders_title)).getText().toString());
		// With at least one row, the "no result" text must stay hidden; the empty-list test below
		// checks the opposite case.
		assertEquals(View.GONE, page.findViewById(R.id.tv_result).getVisibility());

		// Position 0 with id 0 is the single row; the page is expected to forward the stored aid,
		// title and litpic as extras.
		listView.performItemClick(row, 0, 0);
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1008", started.getStringExtra("aid"));
		assertEquals("新手必看：第一天怎么活", started.getStringExtra("title"));
		assertEquals("http://img.example/litpic/1008.jpg", started.getStringExtra("litpic"));
	}

	@Test
	public void withoutFavouritesTheEmptyNoticeShows() {
		CollectListPage page = Robolectric.buildActivity(CollectListPage.class).setup().get();
		// The progress bar going to GONE marks the end of loading even though no rows arrive,
		// which is why this test waits on it rather than on the adapter count.
		assertTrue(Backend.waitFor(() -> page.findViewById(R.id.progress_list).getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_result).getVisibility());
		assertEquals(0, ((ListView) page.findViewById(R.id.listview)).getAdapter().getCount());
	}
}
