/*
 * Tests the guide activity BaseicSyPage. It waits until its first three tabs each have an adapter,
 * checks that each tab got its own articles, and then checks that the back button finishes the
 * activity.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
public class BaseicSyPageTest {

	private BaseicSyPage activity;

	@Before
	public void setUp() {
		Backend.start();
		activity = Robolectric.buildActivity(BaseicSyPage.class).setup().get();
	}

	private ListAdapter rows(int position) {
		View tab = Lists.tab(activity, position);
		// Null while the tab has not been built, which keeps the waitFor condition below polling.
		return tab == null ? null : ((ListView) tab.findViewById(R.id.grid_tongyong)).getAdapter();
	}

	@Test
	public void everyGuideTabLoadsItsArticlesAndBackCloses() {
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("家具制作", ((TextView) strip.getChildAt(0)).getText().toString());
		// The wait only checks that the adapters exist; the distinct first ids 1701, 1711 and 1721
		// then show that each tab loaded its own category.
		assertTrue(Backend.waitFor(() -> rows(0) != null && rows(1) != null && rows(2) != null));
		assertEquals("1701", ((NewsRaiders) rows(0).getItem(0)).getAid());
		assertEquals("1711", ((NewsRaiders) rows(1).getItem(0)).getAid());
		assertEquals("1721", ((NewsRaiders) rows(2).getItem(0)).getAid());

		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
