/*
 * Robolectric tests for ResManagePage's tabbed resource lists and for the ResManageFragmentMap and
 * ResManageFragmentPng fragments hosted on their own. setUp starts the backend, calls
 * ResDownloads.reset(), and deep-copies map category "31222"; the @After method puts that copy
 * back because setMaps overwrites the category. Fragments are found by their pager tags and rows
 * are read as title texts. The tests cover first loads, footer paging, pull refresh, failed and
 * empty loads, search through setParams, and the detail pages a row opens.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;

import cn.lorvaria.survivalwartwobox.fragment.ResManageFragmentMap;
import cn.lorvaria.survivalwartwobox.fragment.ResManageFragmentPng;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ResManagePageTest {

	/**
	 * A deep copy, so edits made through setMaps during a test never reach the saved array.
	 */
	private JsonArray savedMaps;

	@Before
	public void setUp() {
		Backend.start();
		ResDownloads.reset();
		savedMaps = StandInServer.data().getAsJsonObject("categories").getAsJsonArray("31222").deepCopy();
	}

	@After
	public void restore() {
		// Changes the shared data while holding the data object's lock, as setMaps also does.
		synchronized (StandInServer.data()) {
			StandInServer.data().getAsJsonObject("categories").add("31222", savedMaps);
		}
	}

	/**
	 * Looks a pager page up by the tag FragmentPagerAdapter gives it, "android:switcher:<pager
	 * id>:<position>".
	 */
	private static Fragment page(FragmentManager fm, int position) {
		return fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	private static DropDownListView list(Fragment fragment) {
		return (DropDownListView) fragment.getView().findViewById(R.id.listview_raiders);
	}

	/**
	 * Reads the name text of each row; if the adapter is not set yet, it returns an empty list, so
	 * waits can poll before the first load.
	 */
	private static List<String> titles(DropDownListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = Lists.rows(list);
		if (adapter == null) {
			return titles;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.app_list_item_name_text1)).getText().toString());
		}
		return titles;
	}

	/**
	 * Replaces map category 31222 with the given aids in the order given; calling it with no
	 * arguments empties the category.
	 */
	private static void setMaps(int... aids) {
		JsonArray arr = new JsonArray();
		for (int aid : aids) {
			arr.add(aid);
		}
		synchronized (StandInServer.data()) {
			StandInServer.data().getAsJsonObject("categories").add("31222", arr);
		}
	}

	/**
	 * Turns a row index into an adapter position by adding the header views.
	 */
	private static void clickRow(DropDownListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void tabsListMapsTexturesAndSkinsAndOpenDetailAndHelp() {
		ResManagePage activity = Robolectric.buildActivity(ResManagePage.class).setup().get();
		// Outer page 0 holds the map tabs; its child manager holds the Chinese list at 0 and the
		// English list at 1.
		FragmentManager maps = page(activity.getSupportFragmentManager(), 0).getChildFragmentManager();
		final DropDownListView chinese = list(page(maps, 0));
		final DropDownListView english = list(page(maps, 1));
		assertTrue(Backend.waitFor(() -> titles(chinese).size() == 3 && titles(english).size() == 3));
		assertEquals("中文地图：天空之城", titles(chinese).get(0));

		((TextView) activity.findViewById(R.id.tv_res_jianzhu)).performClick();
		FragmentManager zy = page(activity.getSupportFragmentManager(), 1).getChildFragmentManager();
		final DropDownListView textures = list(page(zy, 0));
		final DropDownListView skins = list(page(zy, 1));
		assertTrue(Backend.waitFor(() -> titles(textures).size() == 3 && titles(skins).size() == 3));
		assertEquals("材质：像素风", titles(textures).get(0));
		assertEquals("皮肤：骑士", titles(skins).get(0));

		// Row 1 of the Chinese maps is aid 2302; opening it also sets
		// ResManagerDetailPage.newRaiders, whose download link is checked here.
		clickRow(chinese, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResManagerDetailPage.class.getName(), detail.getComponent().getClassName());
		assertEquals("2302", detail.getStringExtra("aid"));
		assertEquals("中文地图：迷宫挑战", detail.getStringExtra("title"));
		assertEquals("地图组", detail.getStringExtra("writer"));
		assertEquals("http://img.example/litpic/2302.jpg", detail.getStringExtra("litpic"));
		assertEquals("http://files.example/res/2302.scworld", ResManagerDetailPage.newRaiders.getDownios());

		((Button) activity.findViewById(R.id.btn_detail)).performClick();
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("1156017", help.getStringExtra("aid"));
	}

	@Test
	public void resourceListLoadsMoreAndRefreshes() {
		// With 12 maps, the first page shows 10 and the footer loads the other 2.
		setMaps(2301, 2302, 2303, 2311, 2312, 2313, 2321, 2322, 2323, 2331, 2332, 2333);
		ResManagePage activity = Robolectric.buildActivity(ResManagePage.class).setup().get();
		final DropDownListView chinese = list(page(page(activity.getSupportFragmentManager(), 0).getChildFragmentManager(), 0));
		assertTrue(Backend.waitFor(() -> titles(chinese).size() == 10));

		Button more = (Button) chinese.findViewById(R.id.drop_down_list_footer_button);
		more.performClick();
		assertTrue(Backend.waitFor(() -> titles(chinese).size() == 12));
		assertEquals("没有更多了", more.getText().toString());

		// After the category is cut to two entries, a refresh shows only those two, led by aid
		// 2333.
		setMaps(2333, 2301);
		chinese.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		chinese.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		chinese.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1500, 0));
		assertTrue(Backend.waitFor(() -> titles(chinese).size() == 2));
		assertEquals("建筑物：现代别墅", titles(chinese).get(0));
	}

	private static void pull(DropDownListView list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	private static String header(DropDownListView list) {
		return ((TextView) list.findViewById(R.id.drop_down_list_header_default_text)).getText().toString();
	}

	@Test
	public void resourceRefreshThatFailsOrFindsNothingEnds() {
		setMaps(2301, 2302, 2303, 2311, 2312, 2313, 2321, 2322, 2323, 2331, 2332, 2333);
		ResManagePage activity = Robolectric.buildActivity(ResManagePage.class).setup().get();
		final DropDownListView chinese = list(page(page(activity.getSupportFragmentManager(), 0).getChildFragmentManager(), 0));
		assertTrue(Backend.waitFor(() -> titles(chinese).size() == 10));

		Backend.offline();
		try {
			pull(chinese);
			// The header switches to its loading text as soon as the gesture ends, before any
			// response arrives.
			assertEquals("正在加载…", header(chinese));
			assertTrue(Backend.waitFor(() -> "下拉刷新".equals(header(chinese))));
		} finally {
			Backend.start();
		}
		// A failed refresh keeps the 10 rows already shown.
		assertEquals(10, titles(chinese).size());

		setMaps();
		pull(chinese);
		assertEquals("正在加载…", header(chinese));
		// A refresh on an empty category clears the list and still returns the header to its idle
		// text.
		assertTrue(Backend.waitFor(() -> titles(chinese).isEmpty() && "下拉刷新".equals(header(chinese))));
	}

	@Test
	public void emptyCategoryTellsThereAreNoResources() {
		setMaps();
		ResManagePage activity = Robolectric.buildActivity(ResManagePage.class).setup().get();
		assertTrue(Backend.waitFor(() -> "没有资源".equals(ShadowToast.getTextOfLatestToast())));
		Fragment chinese = page(page(activity.getSupportFragmentManager(), 0).getChildFragmentManager(), 0);
		assertEquals(View.GONE, chinese.getView().findViewById(R.id.progress_list_raiders).getVisibility());
	}

	/**
	 * Adds the fragment with a "typeid" argument to a bare FragmentActivity and runs the
	 * transaction at once, so fragment.getView() is ready when this returns.
	 */
	private static FragmentActivity host(Fragment fragment, int typeid) {
		Bundle args = new Bundle();
		args.putInt("typeid", typeid);
		fragment.setArguments(args);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	@Test
	public void mapSearchFindsByKeywordAndOpensMapDetail() {
		ResManageFragmentMap fragment = new ResManageFragmentMap();
		FragmentActivity activity = host(fragment, 31222);
		final DropDownListView list = list(fragment);
		assertTrue(Backend.waitFor(() -> titles(list).size() == 3));
		final Button more = (Button) list.findViewById(R.id.drop_down_list_footer_button);

		fragment.setParams("迷宫");
		// Searching for that keyword leaves only aid 2302.
		assertTrue(Backend.waitFor(() -> titles(list).size() == 1));
		clickRow(list, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResManagerDetailPage.class.getName(), detail.getComponent().getClassName());
		assertEquals("2302", detail.getStringExtra("aid"));
		assertEquals("中文地图：迷宫挑战", detail.getStringExtra("title"));
		assertEquals("2302", ResManagerDetailPage.newRaiders.getAid());

		fragment.setParams("不存在的地图");
		assertTrue(Backend.waitFor(() -> "没有攻略".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, titles(list).size());
		// A search with no results shows a toast, empties the list, and sets the footer to its end
		// label.
		assertEquals("没有更多了", more.getText().toString());

		// Thirteen matching entries: the search shows 12 with the footer ready to load more, which
		// differs from the 10 rows per page in the tab list.
		int[] mazes = new int[13];
		Arrays.fill(mazes, 2302);
		setMaps(mazes);
		fragment.setParams("迷宫");
		assertTrue(Backend.waitFor(() -> titles(list).size() == 12));
		assertEquals("点击加载更多", more.getText().toString());
		Backend.offline();
		try {
			// The footer shows its loading text right away; after the failure it goes back to its
			// reload label, and the next click online loads the 13th row.
			more.performClick();
			assertEquals("正在加载…", more.getText().toString());
			assertTrue(Backend.waitFor(() -> "点击加载更多".equals(more.getText().toString())));
		} finally {
			Backend.start();
		}
		more.performClick();
		assertTrue(Backend.waitFor(() -> titles(list).size() == 13));
	}

	@Test
	public void pngSearchOpensPngDetailWithItsItem() {
		ResManageFragmentPng fragment = new ResManageFragmentPng();
		FragmentActivity activity = host(fragment, 35252);
		final DropDownListView list = list(fragment);
		assertTrue(Backend.waitFor(() -> titles(list).size() == 3));

		// The png search works like the map search and sets ResManagerDetailPagePng.newRaiders for
		// the row that is opened.
		fragment.setParams("骑士");
		assertTrue(Backend.waitFor(() -> titles(list).size() == 1));
		clickRow(list, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResManagerDetailPagePng.class.getName(), detail.getComponent().getClassName());
		assertEquals("2351", detail.getStringExtra("aid"));
		assertEquals("皮肤组", detail.getStringExtra("writer"));
		assertEquals("http://files.example/res/2351.png", ResManagerDetailPagePng.newRaiders.getDownios());

		fragment.setParams("不存在的皮肤");
		assertTrue(Backend.waitFor(() -> titles(list).isEmpty()));
	}

	@Test
	public void pngFirstLoadWithoutNetworkStopsTheProgress() {
		Backend.offline();
		try {
			ResManageFragmentPng fragment = new ResManageFragmentPng();
			host(fragment, 35252);
			final View progress = fragment.getView().findViewById(R.id.progress_list_raiders);
			// The progress view is visible right after the fragment is attached, and it must be
			// hidden once the offline load fails.
			assertEquals(View.VISIBLE, progress.getVisibility());
			assertTrue(Backend.waitFor(() -> progress.getVisibility() == View.GONE));
		} finally {
			Backend.start();
		}
	}
}
