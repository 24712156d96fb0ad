/*
 * Checks VideoListPage, opened with a typeid and a title: the first load, an item click, load-more
 * paging, and the failure and empty states. Rows come from Lists.rows, indexed from the first data
 * item. Clicks on the ListView itself are shifted by its header count. pull and pullOnEmptied are
 * shared with NewsListPageTest and drive the drop-down refresh on this page's DropDownListView.
 */
package cn.lorvaria.survivalwartwobox;

import static cn.lorvaria.survivalwartwobox.NewsListPageTest.pull;
import static cn.lorvaria.survivalwartwobox.NewsListPageTest.pullOnEmptied;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;

@RunWith(RobolectricTestRunner.class)
public class VideoListPageTest {

	private VideoListPage activity;
	private ListView list;

	@Before
	public void setUp() {
		Backend.start();
	}

	private void open(int typeid, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListPage.class);
		intent.putExtra("typeid", typeid);
		intent.putExtra("title", title);
		activity = Robolectric.buildActivity(VideoListPage.class, intent).setup().get();
		list = activity.findViewById(R.id.listview);
	}

	private ListAdapter rows() {
		return Lists.rows(list);
	}

	@Test
	public void theVideoListOfTheTypeidOpensTheVideoArticle() {
		open(36176, "玩家解说");
		assertTrue(Backend.waitFor(() -> rows() != null && rows().getCount() == 3));
		assertEquals(View.GONE, activity.findViewById(R.id.progress_list).getVisibility());
		NewsRaiders first = (NewsRaiders) rows().getItem(0);
		assertEquals("1511", first.getAid());
		// ListView positions include header views, so the first data row sits at
		// getHeaderViewsCount(), while rows().getItem(0) is that same first item.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.tv_newsraiders_title)).getText().toString());

		int position = list.getHeaderViewsCount();
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1511", detail.getStringExtra("aid"));
		assertEquals("http://img.example/litpic/1511.jpg", detail.getStringExtra("litpic"));
	}

	@Test
	public void loadMoreAppendsTheLastPageAndEndsPaging() {
		open(39087, "每日更新");
		// Category 39087 gives a first page of 20. One footer click adds the last 3, making 23,
		// then turns the button into a disabled 没有更多了.
		assertTrue(Backend.waitFor(() -> rows() != null && rows().getCount() == 20));
		Button more = activity.findViewById(R.id.drop_down_list_footer_button);
		more.performClick();
		assertTrue(Backend.waitFor(() -> rows().getCount() == 23));
		assertEquals("1001", ((NewsRaiders) rows().getItem(0)).getAid());
		assertEquals("1023", ((NewsRaiders) rows().getItem(22)).getAid());
		assertEquals("没有更多了", more.getText().toString());
		assertFalse(more.isEnabled());
	}

	@Test
	public void failedAndEmptyLoadsEndAndALaterRefreshHidesTheNoResultView() {
		open(39087, "每日更新");
		assertTrue(Backend.waitFor(() -> rows() != null && rows().getCount() == 20));
		DropDownListView listView = (DropDownListView) list;
		View noResult = activity.findViewById(R.id.news_none_result_layout);
		TextView header = activity.findViewById(R.id.drop_down_list_header_default_text);
		Button more = activity.findViewById(R.id.drop_down_list_footer_button);
		// Offline, a pull ends with the header back at 下拉刷新 and the no-result view shown. Load
		// more also fails and re-enables its button with its 点击加载更多 text. The finally block brings
		// answers back even if an assert fails.
		Backend.offline();
		try {
			pull(listView);
			assertTrue(Backend.waitFor(() -> noResult.getVisibility() == View.VISIBLE && "下拉刷新".equals(header.getText().toString())));
			more.performClick();
			assertTrue(Backend.waitFor(() -> more.isEnabled()));
			assertEquals("点击加载更多", more.getText().toString());
		} finally {
			Backend.start();
		}
		// Back online, a pull hides the no-result view again. pullOnEmptied, given category 39087,
		// must then end with the no-result view shown once more.
		pull(listView);
		assertTrue(Backend.waitFor(() -> noResult.getVisibility() == View.GONE && "下拉刷新".equals(header.getText().toString())));
		pullOnEmptied(listView, "39087", () -> noResult.getVisibility() == View.VISIBLE && "下拉刷新".equals(header.getText().toString()));
	}

	@Test
	public void anEmptyTypeidShowsTheNoResultView() {
		// typeid 1 yields no items, so the page ends with the no-result layout shown and the
		// progress view gone.
		open(1, "无");
		assertTrue(Backend.waitFor(() -> activity.findViewById(R.id.news_none_result_layout).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, activity.findViewById(R.id.progress_list).getVisibility());
	}
}
