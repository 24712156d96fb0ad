/*
 * Drives GiftPage and MyGiftActivity under Robolectric against the shared JSON data from
 * StandInServer.data(). Each test stores a login in shared preferences, builds the activity and
 * waits through Backend.waitFor for the load to finish. It then clicks rows and reads the dialog,
 * toast or started intent. The gift pool and the claimed-codes box are copied before each test and
 * put back after it, because claims, emptied pools and added gifts change that data in place.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.time.Duration;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.lorvaria.survivalwartwobox.usemanager.LoginActivity;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GiftPageTest {

	/**
	 * Deep copies of the data's gifts and cardbox, taken in setUp so tearDown can put them back
	 * and one test's claims do not reach the next.
	 */
	private JsonElement gifts;
	private JsonElement cardbox;

	@Before
	public void setUp() {
		Backend.start();
		JsonObject d = StandInServer.data();
		gifts = d.get("gifts").deepCopy();
		cardbox = d.get("cardbox").deepCopy();
	}

	@After
	public void tearDown() {
		Backend.start();
		JsonObject d = StandInServer.data();
		// The copies go back under a lock on the shared data object, the same object the tests
		// synchronise on when they edit it.
		synchronized (d) {
			d.add("gifts", gifts);
			d.add("cardbox", cardbox);
		}
	}

	/**
	 * Stores uid and userName in the app's preferences before the screen is built; commit() writes
	 * synchronously, so the activity created next reads them. claimWhenLoggedOutOpensLogin passes
	 * -1 here.
	 */
	private static void login(int uid) {
		RuntimeEnvironment.getApplication().getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE).edit()
				.putInt("uid", uid).putString("userName", "player1").commit();
	}

	/**
	 * Returns the gift list once the screen has set an adapter and made the list visible, which is
	 * the state after a successful load.
	 */
	private static ListView openList(GiftPage page) {
		final ListView lv = (ListView) page.findViewById(R.id.lv_gift);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getVisibility() == View.VISIBLE));
		return lv;
	}

	/**
	 * Builds a fresh view with no recycled view to reuse; the position counts in the list's own
	 * adapter, so any header or footer rows are included.
	 */
	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/**
	 * Waits until a dialog has been shown and returns its message. It reads the latest dialog, so
	 * an earlier one is returned unless ShadowAlertDialog.reset() has cleared it.
	 */
	private static String dialogMessage() {
		assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void listShowsGiftsAndClaimedCodeIsShownAndInMyCodes() {
		login(12);
		GiftPage page = Robolectric.buildActivity(GiftPage.class).setup().get();
		ListView lv = openList(page);

		assertEquals(3, lv.getAdapter().getCount());
		View first = row(lv, 0);
		assertEquals("生存战争新手礼包", ((TextView) first.findViewById(R.id.tv_gift_title)).getText().toString());
		Button get = (Button) first.findViewById(R.id.btn_gift_get);
		assertEquals("领号", get.getText().toString());

		// Claiming the first gift shows its code in a dialog. The same code must then appear in a
		// newly built MyGiftActivity, which loads it from the server data.
		get.performClick();
		assertEquals("卡号：SW-NEW-0001", dialogMessage());

		MyGiftActivity mine = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
		ListView codes = (ListView) mine.findViewById(R.id.mycard_gift_list_view);
		// Waits for at least one row beyond headers and footers, then reads the first row after
		// the headers.
		assertTrue(Backend.waitFor(() -> codes.getAdapter().getCount() > codes.getHeaderViewsCount() + codes.getFooterViewsCount()));
		TextView no = (TextView) row(codes, codes.getHeaderViewsCount()).findViewById(R.id.tv_mygift_cardno);
		assertEquals("卡号：SW-NEW-0001", no.getText().toString());
	}

	@Test
	public void overGiftOffersTaohaoWithHandedOutCodes() {
		login(12);
		ListView lv = openList(Robolectric.buildActivity(GiftPage.class).setup().get());
		// The third gift's button reads 淘号 instead of 领号. Tapping it lists the codes already
		// handed out, joined by newlines after a single 卡号： prefix.
		Button tao = (Button) row(lv, 2).findViewById(R.id.btn_gift_get);
		assertEquals("淘号", tao.getText().toString());

		tao.performClick();
		assertEquals("卡号：SW-FIR-0001\nSW-FIR-0002\nSW-FIR-0003", dialogMessage());
	}

	@Test
	public void claimWhenLoggedOutOpensLogin() {
		// With uid -1, tapping the first claim button must start LoginActivity instead of
		// claiming.
		login(-1);
		GiftPage page = Robolectric.buildActivity(GiftPage.class).setup().get();
		row(openList(page), 0).findViewById(R.id.btn_gift_get).performClick();

		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptiedPoolShowsServerMessage() {
		login(12);
		JsonObject d = StandInServer.data();
		synchronized (d) {
			// Drops the first two codes of the second gift under the data lock, so the first claim
			// returns SW-FES-0003 and the second finds none left.
			d.getAsJsonArray("gifts").get(1).getAsJsonObject().getAsJsonArray("codes").remove(0);
			d.getAsJsonArray("gifts").get(1).getAsJsonObject().getAsJsonArray("codes").remove(0);
		}
		ListView lv = openList(Robolectric.buildActivity(GiftPage.class).setup().get());
		Button get = (Button) row(lv, 1).findViewById(R.id.btn_gift_get);
		get.performClick();
		assertEquals("卡号：SW-FES-0003", dialogMessage());
		// Clears the recorded dialogs, so the assertNull below proves the failed second claim
		// opened no dialog and only showed the server's 号已领完 toast.
		ShadowAlertDialog.reset();

		get.performClick();
		assertTrue(Backend.waitFor(() -> "号已领完".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Appends count copies of the first gift, with aid and title numbered from 100. With the three
	 * gifts already present, addGifts(19) gives 22 gifts at indices 0 to 21, the last being
	 * 生存战争礼包118.
	 */
	private static void addGifts(int count) {
		JsonObject d = StandInServer.data();
		synchronized (d) {
			for (int i = 0; i < count; i++) {
				JsonObject g = d.getAsJsonArray("gifts").get(0).getAsJsonObject().deepCopy();
				g.addProperty("aid", 100 + i);
				g.addProperty("title", "生存战争礼包" + (100 + i));
				d.getAsJsonArray("gifts").add(g);
			}
		}
	}

	/**
	 * Counts only the screen's gift rows, leaving out the load-more footer.
	 */
	private static int gifts(ListView lv) {
		return Lists.rows(lv).getCount();
	}

	@Test
	public void firstFiveThenTapToLoadShowsThePageAndScrollingAppendsTheNext() {
		addGifts(19);
		GiftPage page = Robolectric.buildActivity(GiftPage.class).setup().get();
		ListView lv = openList(page);
		// Only five gifts show at first. The footer is the last adapter position, and its
		// gift_load_more button loads the first page of 20.
		assertEquals(5, gifts(lv));
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);

		footer.findViewById(R.id.gift_load_more).performClick();
		assertTrue(Backend.waitFor(() -> gifts(lv) == 20));
		assertEquals(1, lv.getFooterViewsCount());

		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// AbsListView offers no getter for its scroll listener, so the test reads the private
		// field and calls it directly. Idling the main looper first lets the work posted by
		// setSelection run.
		OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
		scroll.onScrollStateChanged(lv, OnScrollListener.SCROLL_STATE_IDLE);
		// The next page holds the remaining 2 gifts, 22 in all. The last one sits at index 21, and
		// the footer is gone because nothing is left to load.
		assertTrue(Backend.waitFor(() -> gifts(lv) == 22));
		assertEquals("生存战争礼包118", ((TextView) row(lv, 21).findViewById(R.id.tv_gift_title)).getText().toString());
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void oneScrollAsksOnePageAndAFailedPageIsAskedAgain() {
		// 57 added gifts plus the original 3 make 60, shown as 5, then 20 after the footer tap,
		// then one more page of 20 per scroll.
		addGifts(57);
		ListView lv = openList(Robolectric.buildActivity(GiftPage.class).setup().get());
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.gift_load_more).performClick();
		assertTrue(Backend.waitFor(() -> gifts(lv) == 20));
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");

		// A scroll while offline must end in the error toast without counting the page as loaded.
		// Back online, a fresh touch-then-idle scroll asks for the same page again.
		Backend.offline();
		scroll.onScrollStateChanged(lv, OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Backend.waitFor(() -> "数据访问有异常, 请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
		Backend.start();
		scroll.onScrollStateChanged(lv, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScrollStateChanged(lv, OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Backend.waitFor(() -> gifts(lv) >= 40));
		// Exactly 40 rows after settling prove the single scroll fetched one page, not two. Index
		// 20 holds added gift i = 17, titled 生存战争礼包117.
		Backend.settle();
		assertEquals(40, gifts(lv));
		assertEquals("生存战争礼包117", ((TextView) row(lv, 20).findViewById(R.id.tv_gift_title)).getText().toString());
	}

	@Test
	public void failedLoadShowsBrokenNetworkViewAndRefreshLoadsList() {
		// Starting offline, the first load fails: a refresh view takes the place of the hidden
		// list and a toast appears. Tapping refresh once online loads the three gifts, shows the
		// list and removes the refresh view.
		Backend.offline();
		GiftPage page = Robolectric.buildActivity(GiftPage.class).setup().get();
		ListView lv = (ListView) page.findViewById(R.id.lv_gift);
		assertTrue(Backend.waitFor(() -> page.findViewById(R.id.broken_net_refresh) != null));
		assertEquals("网络状态不好哦,请检查网络是否正常", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, lv.getVisibility());

		Backend.start();
		page.findViewById(R.id.broken_net_refresh).performClick();
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null));
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertNull(page.findViewById(R.id.broken_net_refresh));
	}
}
