/*
 * Builds MainPage fresh before every test and checks where its banner, tiles, search controls and
 * back key lead. Each tap waits for its view, clicks it and returns the activity it started, so
 * each check reads the intent that tap produced.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.survivalwartwobox.view.AutoScrollViewPager;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

	private MainPage page;

	@Before
	public void setUp() {
		Backend.start();
		page = Robolectric.buildActivity(MainPage.class).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive taps in one test each
	 * read their own intent.
	 */
	private Intent tap(int id) {
		assertTrue(Backend.waitFor(() -> page.findViewById(id) != null));
		page.findViewById(id).performClick();
		return shadowOf(page).getNextStartedActivity();
	}

	/**
	 * List screens receive their typeid, the literal string typeid as type, and a title.
	 */
	private static void assertList(Intent intent, Class<?> screen, int typeid, String title) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(typeid, intent.getIntExtra("typeid", 0));
		assertEquals("typeid", intent.getStringExtra("type"));
		assertEquals(title, intent.getStringExtra("title"));
	}

	/**
	 * Sends the back key straight to onKeyDown; the return value shows whether the activity
	 * handled it.
	 */
	private boolean back() {
		return page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void bannerFromTheServerOpensTheArticle() {
		AutoScrollViewPager pager = page.findViewById(R.id.pager1);
		// Waits for the banner pager to fill from the server. Its first page opens article 1001
		// with title and litpic extras.
		assertTrue(Backend.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0));
		pager.getChildAt(0).performClick();

		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("aid"));
		assertEquals("生存战争2 1.29版本更新内容", detail.getStringExtra("title"));
		assertEquals("http://img.example/litpic/1001.jpg", detail.getStringExtra("litpic"));
	}

	@Test
	public void tilesOpenTheirScreens() {
		assertList(tap(R.id.layout_1), NewsListPage.class, 39087, "每日更新");
		assertEquals(ComposeACtivity.class.getName(), tap(R.id.layout_2).getComponent().getClassName());
		assertEquals(SYZL2Activity.class.getName(), tap(R.id.layout_3).getComponent().getClassName());
		assertList(tap(R.id.layout_4), NewsListPage.class, 39100, "材质资源");
		assertList(tap(R.id.layout_5), AllVideo.class, 39095, "综合视频");
		assertList(tap(R.id.layout_6), NewsListPage.class, 39098, "玩家作品");
		assertList(tap(R.id.layout_7), NewsListPage.class, 39093, "攻略技巧");
		assertList(tap(R.id.layout_8), NewsListPage.class, 39091, "新闻资讯");
		// The ninth tile stays hidden.
		assertEquals(View.GONE, page.findViewById(R.id.layout_9).getVisibility());
	}

	@Test
	public void searchBoxAndButtonOpenSearchPage() {
		// Both the search box and the button must open SearchPage with typeid 30485.
		for (int id : new int[] { R.id.searched, R.id.btn_search }) {
			Intent search = tap(id);
			assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
			assertEquals(30485, search.getIntExtra("typeid", 0));
			assertEquals("typeid", search.getStringExtra("type"));
		}
	}

	@Test
	public void backTwiceLeavesTheApp() {
		// The first back press only shows a toast and keeps the activity open; the second finishes
		// it.
		assertTrue(back());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertTrue(back());
		assertTrue(page.isFinishing());
	}
}
