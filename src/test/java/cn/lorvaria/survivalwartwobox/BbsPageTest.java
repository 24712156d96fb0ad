/*
 * Tests for the board page BbsPage on board 2 against StandInServer. The open helper builds the
 * page and waits until the thread list has rows and the header title is filled. Tests then cover
 * header counts, row, share and new-thread intents, following against the server's favtimes,
 * paging with a failed and a successful load, pull-to-refresh, and destroying the page before its
 * request returns. Following and added threads change the live "forum" tree, so setUp keeps a deep
 * copy and tearDown restores it.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.lorvaria.survivalwartwobox.data.BbsData;
import cn.lorvaria.survivalwartwobox.usemanager.LoginActivity;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BbsPageTest {

	private JsonObject forum;

	@Before
	public void setUp() {
		Backend.start();
		ResDownloads.reset();
		forum = StandInServer.data().getAsJsonObject("forum").deepCopy();
	}

	@After
	public void tearDown() {
		StandInServer.data().add("forum", forum);
	}

	private static void login() {
		RuntimeEnvironment.getApplication().getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE).edit()
				.putInt("uid", 12).putString("userName", "player1").commit();
	}

	private static BbsPage open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbsPage.class);
		intent.putExtra("fid", 2);
		BbsPage page = Robolectric.buildActivity(BbsPage.class, intent).setup().get();
		DropDownListView list = page.findViewById(R.id.bbs_listview);
		// The list rows and the header title are waited for together, so neither check below runs
		// against a half-filled page.
		assertTrue(Backend.waitFor(() -> rows(list) > 0 && ((TextView) page.findViewById(R.id.tv_bbs_title)).length() > 0));
		return page;
	}

	private static int rows(DropDownListView list) {
		ListAdapter adapter = Lists.rows(list);
		// An absent adapter counts as zero rows, which keeps the waitFor conditions polling.
		return adapter == null ? 0 : adapter.getCount();
	}

	private static BbsData row(DropDownListView list, int i) {
		return (BbsData) Lists.rows(list).getItem(i);
	}

	private static String text(BbsPage page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static int favtimes() {
		// favtimes of the first board is the follower count shown in the header: 36 when seeded.
		return StandInServer.data().getAsJsonObject("forum").getAsJsonArray("boards").get(0).getAsJsonObject().get("favtimes").getAsInt();
	}

	@Test
	public void boardShowsHeaderAndThreadsAndOpensThreadShareAndNewThread() {
		login();
		BbsPage page = open();
		assertEquals("生存战争2讨论区", text(page, R.id.tv_bbs_title));
		assertEquals("36", text(page, R.id.tv_guanzhu_num));
		assertEquals("3", text(page, R.id.tv_zhuti_num));
		assertEquals("0", text(page, R.id.tv_jinri_num));
		ImageView icon = page.findViewById(R.id.iv_bbs_icon);
		// The icon loads asynchronously through Glide; it shows either a fading TransitionDrawable
		// or the GlideDrawable itself.
		assertTrue(Backend.waitFor(() -> icon.getDrawable() instanceof TransitionDrawable || icon.getDrawable() instanceof GlideDrawable));

		DropDownListView list = page.findViewById(R.id.bbs_listview);
		assertEquals(3, rows(list));
		assertEquals("求助：电路门怎么做", row(list, 0).getSubject());
		// The second data row, after any headers, is thread tid 2.
		int pos = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(BbsDetailPage.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("tid", 0));

		page.findViewById(R.id.iv_bbs_list_share).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text carries the board's URL, which contains "forum-2-1.html" for board 2.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("forum-2-1.html"));

		page.findViewById(R.id.layout_addtiezi).performClick();
		Intent fatie = shadowOf(page).getNextStartedActivity();
		assertEquals(BbsFatiePage.class.getName(), fatie.getComponent().getClassName());
		assertEquals(2, fatie.getIntExtra("fid", 0));
	}

	@Test
	public void loggedOutFollowAndNewThreadGoToLogin() {
		BbsPage page = open();
		page.findViewById(R.id.btn_guanzhu).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.layout_addtiezi).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Neither logged-out click reaches the server, so the follower count stays 36.
		assertEquals(36, favtimes());
	}

	@Test
	public void followSwapsButtonsAndChangesServerCount() {
		login();
		BbsPage page = open();
		Button follow = page.findViewById(R.id.btn_guanzhu);
		Button followed = page.findViewById(R.id.btn_yiguanzhu);
		assertEquals(View.VISIBLE, follow.getVisibility());

		follow.performClick();
		// A follow swaps the two buttons only after the server answers, and raises favtimes from
		// 36 to 37; unfollowing brings it back.
		assertTrue(Backend.waitFor(() -> followed.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, follow.getVisibility());
		assertEquals(37, favtimes());

		followed.performClick();
		assertTrue(Backend.waitFor(() -> follow.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, followed.getVisibility());
		assertEquals(36, favtimes());
	}

	@Test
	public void loadMoreAddsTheNextPageAndPullDownReloadsTheFirst() {
		JsonArray threads = StandInServer.data().getAsJsonObject("forum").getAsJsonArray("threads");
		// Adds 22 copies (tids 4 to 25) to the 3 seeded threads, making 25. The first page shows
		// 20, newest first, so "帖子25" is row 0.
		for (int tid = 4; tid <= 25; tid++) {
			JsonObject t = threads.get(0).getAsJsonObject().deepCopy();
			t.addProperty("tid", tid);
			t.addProperty("subject", "帖子" + tid);
			threads.add(t);
		}
		BbsPage page = open();
		DropDownListView list = page.findViewById(R.id.bbs_listview);
		assertEquals(20, rows(list));
		assertEquals("帖子25", row(list, 0).getSubject());

		Button more = list.findViewById(R.id.drop_down_list_footer_button);
		// Going offline makes the load-more request fail at once. The finally block restores the
		// proxy even if the wait fails, so later requests reach the server again.
		Backend.offline();
		try {
			more.performClick();
			// The button is disabled while loading and re-enabled when the request fails, which
			// marks the end of the failed attempt.
			assertTrue(Backend.waitFor(() -> more.isEnabled()));
		} finally {
			Backend.start();
		}
		assertEquals("点击加载更多", more.getText().toString());
		// The failed load adds nothing and the button text resets, so a retry is possible.
		assertEquals(20, rows(list));
		more.performClick();
		// The second page brings the remaining 5 threads (20 + 5 = 25); its last row is the oldest
		// seeded thread.
		assertTrue(Backend.waitFor(() -> rows(list) == 25));
		assertEquals("新人报到，请多关照", row(list, 24).getSubject());

		long t = SystemClock.uptimeMillis();
		// A drag from y = 10 to y = 1000, then release, pulls the header down far enough to
		// refresh. The refresh reloads only the first page, so the count drops back to 20.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 1000, 0));
		assertTrue(Backend.waitFor(() -> rows(list) == 20));
		assertTrue(((TextView) list.findViewById(R.id.drop_down_list_header_second_text)).getText().toString().startsWith("更新于"));
	}

	@Test
	public void leavingBeforeTheBoardAnswersDoesNotCrash() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbsPage.class);
		intent.putExtra("fid", 2);
		// Only create() runs before destroy(), so the board request is still in flight when the
		// page goes away.
		ActivityController<BbsPage> controller = Robolectric.buildActivity(BbsPage.class, intent).create();
		DropDownListView list = controller.get().findViewById(R.id.bbs_listview);
		controller.destroy();
		// The answer still fills the list after destroy. settle() then lets any remaining answers
		// arrive, and the title staying empty shows that the header was never filled and nothing
		// crashed.
		assertTrue(Backend.waitFor(() -> rows(list) > 0));
		Backend.settle();
		assertEquals("", text(controller.get(), R.id.tv_bbs_title));
	}
}
