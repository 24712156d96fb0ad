/*
 * Tests the video topic activity BaseicSpPage. It checks the five-tab strip, waits until tabs 0
 * and 4 each load three rows, and clicks the first data row of tab 4 to check the
 * NewsDetailActivity intent.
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;

@RunWith(RobolectricTestRunner.class)
public class BaseicSpPageTest {

	private BaseicSpPage activity;

	@Before
	public void setUp() {
		Backend.start();
		activity = Robolectric.buildActivity(BaseicSpPage.class).setup().get();
	}

	/**
	 * Returns null until the pager has built the tab, so callers poll rather than fail.
	 */
	private ListView list(int position) {
		View tab = Lists.tab(activity, position);
		return tab == null ? null : (ListView) tab.findViewById(R.id.grid_tongyong);
	}

	private ListAdapter rows(int position) {
		ListView list = list(position);
		return list == null ? null : list.getAdapter();
	}

	@Test
	public void videoTopicTabsListTheirVideosAndARowOpensIt() {
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(5, strip.getChildCount());
		assertEquals("知名解说", ((TextView) strip.getChildAt(4)).getText().toString());
		assertTrue(Backend.waitFor(() -> rows(0) != null && rows(0).getCount() == 3));
		assertEquals("2201", ((NewsRaiders) rows(0).getItem(0)).getAid());

		// Switching to the last tab through the strip moves the pager there; its rows load only
		// afterwards.
		strip.getChildAt(4).performClick();
		assertEquals(4, ((JazzyViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(Backend.waitFor(() -> rows(4) != null && rows(4).getCount() == 3));
		ListView list = list(4);
		// Item positions include header views, so the first data row sits at the header count;
		// with one header it is position 1. That row is the video with aid 2241.
		int position = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2241", detail.getStringExtra("aid"));
	}
}
