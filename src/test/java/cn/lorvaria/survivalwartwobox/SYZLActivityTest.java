/*
 * Robolectric tests for SYZLActivity: a three-tab strip drives a JazzyViewPager, and each tab
 * holds a list of guide articles. A row click opens NewsDetailActivity, and search is scoped to
 * the tab shown. list() returns null until a tab's page exists, so the wait conditions can poll
 * until both the tab and its adapter are present.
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
public class SYZLActivityTest {

	private SYZLActivity activity;

	@Before
	public void setUp() {
		Backend.start();
		activity = Robolectric.buildActivity(SYZLActivity.class).setup().get();
	}

	/**
	 * null propagates when Lists.tab has no view for that position yet, which lets the wait
	 * conditions keep polling.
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
	public void guideTabsListTheirArticlesAndSearchTheShownTab() {
		// The tab views sit in the first child of the tabs container; the second one reads "电路玩法".
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(3, strip.getChildCount());
		assertEquals("电路玩法", ((TextView) strip.getChildAt(1)).getText().toString());
		assertTrue(Backend.waitFor(() -> rows(0) != null && rows(0).getCount() == 3));
		assertEquals("1701", ((NewsRaiders) rows(0).getItem(0)).getAid());

		strip.getChildAt(1).performClick();
		assertEquals(1, ((JazzyViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(Backend.waitFor(() -> rows(1) != null && rows(1).getCount() == 3));
		ListView list = list(1);
		// The header count plus 2 selects the third article row of tab 1, aid "1713". The
		// adapter's own item id is passed along with it.
		int position = list.getHeaderViewsCount() + 2;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1713", detail.getStringExtra("aid"));
		assertEquals("http://img.example/litpic/1713.jpg", detail.getStringExtra("litpic"));

		activity.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
		// With tab 1 shown, search is sent typeid 6809 as an int, with type "arcenumid".
		assertEquals(6809, search.getIntExtra("typeid", 0));
		assertEquals("arcenumid", search.getStringExtra("type"));
	}
}
