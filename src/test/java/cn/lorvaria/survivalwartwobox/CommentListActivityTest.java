package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.survivalwartwobox.usemanager.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

	private CommentListActivity activity;
	private ListView list;

	/** Comments other users left on the article's topic, oldest first. */
	static void seedComments(String aid, String... contents) throws CyanException {
		// A one-element array lets the anonymous listener write the topic id back, since a
		// captured local must be effectively final; 0 means "not loaded yet".
		final long[] topic = { 0 };
		MainApplication.sdk.loadTopic(aid, "", "", null, 1, 0, null, "", 1, 0, new CyanRequestListener<TopicLoadResp>() {
			@Override
			public void onRequestSucceeded(TopicLoadResp result) {
				topic[0] = result.topic_id;
			}

			@Override
			public void onRequestFailed(CyanException exception) {
			}
		});
		// Comments can be submitted only to a known topic, so the loop waits until loadTopic's
		// callback has set a non-zero id.
		assertTrue(Backend.waitFor(() -> topic[0] != 0));
		for (String content : contents) {
			// Both outcomes are ignored here, so a failed submit is not caught at this point; the
			// row counts asserted by the callers are what confirm the comments arrived.
			MainApplication.sdk.submitComment(topic[0], content, 0L, "", 42, 5, "metadata", new CyanRequestListener<SubmitResp>() {
				@Override
				public void onRequestSucceeded(SubmitResp result) {
				}

				@Override
				public void onRequestFailed(CyanException exception) {
				}
			});
		}
		Backend.waitFor(() -> true);
	}

	/**
	 * commit() writes synchronously, so the activity opened right after sees uid 12 and userName
	 * "player1"; the posted row's author name is checked against this value.
	 */
	static void logIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE).edit()
				.putInt("uid", 12).putString("userName", "player1").commit();
	}

	/**
	 * Adapter items are maps, and the comment text sits under the "content" key.
	 */
	static String content(ListAdapter adapter, int position) {
		return ((HashMap<?, ?>) adapter.getItem(position)).get("content").toString();
	}

	/**
	 * A new activity and list replace the fields on each call, so a test can open one aid after
	 * another and the fields always refer to the latest screen.
	 */
	private void open(String aid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class);
		intent.putExtra("aid", aid);
		intent.putExtra("title", "评论测试");
		activity = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.app_comment_list);
	}

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void listsEveryCommentAndAPostedOneComesFirst() throws CyanException {
		seedComments("1011", "第一条评论内容", "第二条评论内容", "第三条评论内容", "第四条评论内容", "第五条评论内容", "第六条评论内容");
		logIn();
		open("1011");
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6));
		// Six comments were seeded oldest first, and the sixth is expected at position 0, so the
		// list shows the newest first.
		assertEquals("第六条评论内容", content(list.getAdapter(), 0));

		EditText box = (EditText) activity.findViewById(R.id.et_comment_content);
		box.setText("这个版本很好玩");
		activity.findViewById(R.id.btn_send).performClick();
		// A successful post adds the new comment to the front of the list (6 to 7 rows), empties
		// the input box and shows a success toast.
		assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 7));
		assertEquals("这个版本很好玩", content(list.getAdapter(), 0));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("player1", ((TextView) row.findViewById(R.id.app_detail_comment_popname)).getText().toString());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", box.getText().toString());
	}

	@Test
	public void aCommentShorterThanFiveCharactersIsRefused() throws CyanException {
		seedComments("1012", "已有的一条评论");
		logIn();
		open("1012");
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));

		EditText box = (EditText) activity.findViewById(R.id.et_comment_content);
		// Two characters is under the five-character minimum, so the post is refused with a toast,
		// the row count stays at 1 and the text stays in the box.
		box.setText("好玩");
		activity.findViewById(R.id.btn_send).performClick();
		Backend.waitFor(() -> true);
		assertEquals("评论最少5个字哦", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("好玩", box.getText().toString());
	}

	@Test
	public void loggedOutPostingOpensLogin() {
		// No logIn call here, so pressing send must hand over to LoginActivity instead of posting.
		open("1013");
		((EditText) activity.findViewById(R.id.et_comment_content)).setText("登录前写的评论");
		activity.findViewById(R.id.btn_send).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		Backend.waitFor(() -> true);
		// No comments were seeded for 1013, so the adapter may never be attached; null is counted
		// as zero rows.
		assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
	}

	@Test
	public void likingACommentRaisesItsCount() throws CyanException {
		seedComments("1014", "值得一赞的评论");
		open("1014");
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		View row = list.getAdapter().getView(0, null, list);
		TextView count = (TextView) row.findViewById(R.id.ding_count);
		// A seeded comment starts with zero likes; a click on the like button must raise the shown
		// count to 1 and show a toast.
		assertEquals("0", count.getText().toString());

		row.findViewById(R.id.ding).performClick();
		assertTrue(Backend.waitFor(() -> "1".equals(count.getText().toString())));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCommentSentBeforeItsThreadLoadedDoesNotGoToAnotherItem() throws CyanException {
		seedComments("1015", "另一个条目的评论");
		logIn();
		open("1015");
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be put back once the second screen is open.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, opening 1016 cannot load its comment thread, so the comment is
		// sent before that screen knows its topic.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		open("1016");
		shadowOf(connectivity).setActiveNetworkInfo(network);
		((EditText) activity.findViewById(R.id.et_comment_content)).setText("写给第二个条目的评论");
		activity.findViewById(R.id.btn_send).performClick();
		Backend.waitFor(() -> true);

		// Reopening 1015 must still show only its one seeded comment, proving the text typed on
		// the 1016 screen was not posted to the topic loaded earlier.
		open("1015");
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		assertEquals(1, list.getAdapter().getCount());
	}
}
