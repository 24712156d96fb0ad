package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;

@RunWith(RobolectricTestRunner.class)
public class VideoSlidePageTest {

	private VideoSlidePage activity;

	@Before
	public void setUp() {
		Backend.start();
		activity = Robolectric.buildActivity(VideoSlidePage.class).setup().get();
	}

	private GridView grid(int position) {
		View tab = Lists.tab(activity, position);
		return tab == null ? null : (GridView) tab.findViewById(R.id.grid_tongyong);
	}

	private int cells(int position) {
		return grid(position) == null || grid(position).getAdapter() == null ? -1 : grid(position).getAdapter().getCount();
	}

	@Test
	public void videoTabsShowTheirGridsAndACellOpensTheVideoArticle() {
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(2, strip.getChildCount());
		assertEquals("生存实况", ((TextView) strip.getChildAt(1)).getText().toString());
		assertTrue(Backend.waitFor(() -> cells(0) == 3 && cells(1) == 3));
		assertEquals("1511", ((NewsRaiders) grid(0).getAdapter().getItem(0)).getAid());

		strip.getChildAt(1).performClick();
		assertEquals(1, ((JazzyViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		GridView grid = grid(1);
		NewsRaiders first = (NewsRaiders) grid.getAdapter().getItem(0);
		assertEquals("1521", first.getAid());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(first.getShortTitle(), ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());

		grid.performItemClick(cell, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1521", detail.getStringExtra("aid"));
		assertEquals(first.getTitle(), detail.getStringExtra("title"));

		activity.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
		assertEquals(30493, search.getIntExtra("typeid", 0));
	}
}
