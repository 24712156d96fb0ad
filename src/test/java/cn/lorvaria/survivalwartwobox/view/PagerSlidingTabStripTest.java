/*
 * Checks that PagerSlidingTabStrip, bound to a ViewPager, builds one tab for each page title. It
 * also checks that tapping a tab moves the pager to that page and reaches the listener given to
 * setOnPageChangeListener. The strip sits above a 300-pixel pager inside a vertical LinearLayout.
 * The static helper pages builds a minimal text-page adapter, which AutoScrollViewPagerTest uses
 * as well.
 */
package cn.lorvaria.survivalwartwobox.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

	/**
	 * Each page is a TextView showing its title. instantiateItem adds the view to the container
	 * and returns the view itself as the page key. That is why isViewFromObject compares by
	 * identity and destroyItem removes the same object.
	 */
	static PagerAdapter pages(final String... titles) {
		return new PagerAdapter() {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(container.getContext());
				page.setText(titles[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};
	}

	@Test
	public void oneTabPerTitleAndATapSelectsItsPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(activity);
		ViewPager pager = new ViewPager(activity);
		// The pager gets a generated id so that it does not clash with any other view id in the
		// activity.
		pager.setId(View.generateViewId());
		pager.setAdapter(pages("地图", "皮肤", "材质"));
		root.addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48));
		root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
		activity.setContentView(root);
		tabs.setViewPager(pager);
		final List<Integer> selected = new ArrayList<Integer>();
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		// Runs the layout and other work that was posted when the pager was bound and the views
		// attached.
		shadowOf(Looper.getMainLooper()).idle();

		// The test expects the strip's first child to hold the tabs, one TextView per title, in
		// adapter order. For example, index 1 is 皮肤.
		ViewGroup container = (ViewGroup) tabs.getChildAt(0);
		assertEquals(3, container.getChildCount());
		assertEquals("皮肤", ((TextView) container.getChildAt(1)).getText().toString());

		// Clicks the third tab directly, without a touch sequence, then lets the looper run so
		// that the page change is delivered.
		container.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		// Checks the last recorded selection, so any earlier callbacks made while binding do not
		// affect the result.
		assertEquals(2, (int) selected.get(selected.size() - 1));
	}
}
