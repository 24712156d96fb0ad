/*
 * Checks MyGiftActivity, which lists the codes a user has claimed, with uid 12 logged in through
 * shared preferences. Each test builds the activity, reads rows from the unwrapped adapter, and
 * drives the copy and delete dialogs, pull-to-refresh, the load-more footer or failure handling.
 * The server's cardbox is copied before each test and restored after, since tests add and delete
 * cards in it.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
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

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyGiftActivityTest {

	private JsonElement cardbox;
	private MyGiftActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		Backend.start();
		cardbox = StandInServer.data().get("cardbox").deepCopy();
		RuntimeEnvironment.getApplication().getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE).edit()
				.putInt("uid", 12).putString("userName", "player1").commit();
	}

	@After
	public void tearDown() {
		JsonObject d = StandInServer.data();
		synchronized (d) {
			d.add("cardbox", cardbox);
		}
	}

	/**
	 * Adds a card for uid 12 under gift fid 2 to the shared cardbox, inside the data lock.
	 */
	private static void addCard(int id, String number) {
		JsonObject card = new JsonObject();
		card.addProperty("id", id);
		card.addProperty("uid", 12);
		card.addProperty("fid", 2);
		card.addProperty("number", number);
		JsonObject d = StandInServer.data();
		synchronized (d) {
			d.getAsJsonArray("cardbox").add(card);
		}
	}

	/**
	 * Rows of the screen's own adapter, without the pull header or the footer; the positions
	 * passed to code() count in this adapter.
	 */
	private ListAdapter codes() {
		return Lists.rows(list);
	}

	private String code(int position) {
		return ((TextView) codes().getView(position, null, list).findViewById(R.id.tv_mygift_cardno)).getText().toString();
	}

	/**
	 * Builds the screen and waits until at least one code has loaded.
	 */
	private void open() {
		activity = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.mycard_gift_list_view);
		assertTrue(Backend.waitFor(() -> codes().getCount() > 0));
	}

	/**
	 * On the list itself the first code row comes after the header rows, so its position skips
	 * them, and the same number is passed as the id.
	 */
	private void tapFirstRow() {
		int position = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void listShowsTheUsersCodesAndCopiesOne() {
		open();
		// The data holds one code for this user, SW-NEW-0090. Item 0 of the row's dialog copies
		// the bare code, without the 卡号： prefix.
		assertEquals(1, codes().getCount());
		assertEquals("卡号：SW-NEW-0090", code(0));
		assertEquals("生存战争新手礼包", ((TextView) codes().getView(0, null, list).findViewById(R.id.tv_mygift_title)).getText().toString());

		tapFirstRow();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("SW-NEW-0090", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void deleteAfterConfirmRemovesTheCodeOnServerAndFromList() {
		open();
		tapFirstRow();
		// Item 1 asks for confirmation. After the positive button the code must be gone from both
		// the list and the server, which leaves the cardbox empty.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除此礼包卡号?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertTrue(Backend.waitFor(() -> "礼包卡号删除成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		assertEquals(0, codes().getCount());
		assertEquals(0, StandInServer.data().getAsJsonArray("cardbox").size());
	}

	@Test
	public void pullDownRefreshShowsANewlyClaimedCode() {
		open();
		addCard(2, "SW-FES-0001");
		long t = 0;
		// A downward drag on the list, from y 5 to y 400, should start a refresh. The card just
		// added on the server must then show first, with two rows in all.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));

		assertTrue(Backend.waitFor(() -> "卡号：SW-FES-0001".equals(code(0))));
		assertEquals(2, codes().getCount());
	}

	/**
	 * The same drag as in pullDownRefreshShowsANewlyClaimedCode.
	 */
	private void pull() {
		long t = 0;
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	@Test
	public void aFailedLoadEndsItsLoadingSoAPullLaterShowsTheCodes() {
		// An offline first load shows a 没有攻略 toast and hides the loading hint. A pull then shows
		// 正在加载… and must return to 下拉刷新 once it fails, so a second pull after going online can
		// load the one code.
		Backend.offline();
		activity = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.mycard_gift_list_view);
		assertTrue(Backend.waitFor(() -> "没有攻略".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, activity.findViewById(R.id.loading_tishi).getVisibility());

		TextView header = (TextView) activity.findViewById(R.id.drop_down_list_header_default_text);
		pull();
		assertEquals("正在加载…", header.getText().toString());
		assertTrue(Backend.waitFor(() -> "下拉刷新".equals(header.getText().toString())));
		Backend.start();
		pull();
		assertTrue(Backend.waitFor(() -> codes().getCount() == 1));
	}

	@Test
	public void loadMoreAppendsTheNextPageUntilTheLast() {
		// 21 added cards plus the existing one make 22. The first page shows 20 and the footer
		// button loads the other 2. The existing card comes last at index 21, after which the
		// button reads 没有更多了.
		for (int i = 0; i < 21; i++) {
			addCard(100 + i, "SW-X-" + i);
		}
		open();
		assertEquals(20, codes().getCount());

		Button more = (Button) activity.findViewById(R.id.drop_down_list_footer_button);
		more.performClick();
		assertTrue(Backend.waitFor(() -> codes().getCount() == 22));
		assertEquals("卡号：SW-NEW-0090", code(21));
		assertEquals("没有更多了", more.getText().toString());
	}
}
