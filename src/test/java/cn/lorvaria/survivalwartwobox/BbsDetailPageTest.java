/*
 * Robolectric tests for the thread page BbsDetailPage against StandInServer's "forum" tree. The
 * open helper builds the page for a thread id and blocks until posts are listed. The other helpers
 * read posts, and each post's nested reply list, straight from the adapters, skipping the
 * DropDownListView's header and footer views. Replying and deleting change the server's comments,
 * so setUp keeps a deep copy of "forum" and tearDown puts it back. Being logged in means uid and
 * userName are present in the app's shared preferences; tests that skip login are sent to
 * LoginActivity.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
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

import cn.lorvaria.survivalwartwobox.adapter.BbsImageAdapter;
import cn.lorvaria.survivalwartwobox.adapter.BbsReplyAdapter;
import cn.lorvaria.survivalwartwobox.data.BbsImageUrl;
import cn.lorvaria.survivalwartwobox.data.Comment;
import cn.lorvaria.survivalwartwobox.usemanager.LoginActivity;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BbsDetailPageTest {

	private JsonObject forum;

	@Before
	public void setUp() {
		Backend.start();
		// The copy must be deep, since tests add and remove comments inside the live tree.
		forum = StandInServer.data().getAsJsonObject("forum").deepCopy();
	}

	@After
	public void tearDown() {
		// Swapping the whole tree back restores the seeded three comments that the logged-out test
		// counts on.
		StandInServer.data().add("forum", forum);
	}

	/**
	 * The reply test expects "player1" as the author of a new reply, and the delete test expects
	 * only that user's comment to show a delete button.
	 */
	private static void login() {
		RuntimeEnvironment.getApplication().getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE).edit()
				.putInt("uid", 12).putString("userName", "player1").commit();
	}

	private static BbsDetailPage open(int tid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbsDetailPage.class);
		intent.putExtra("tid", tid);
		BbsDetailPage page = Robolectric.buildActivity(BbsDetailPage.class, intent).setup().get();
		// Posts arrive asynchronously, so this waits until at least one row besides the header and
		// footer views exists.
		assertTrue(Backend.waitFor(() -> posts(page) > 0));
		return page;
	}

	private static int posts(BbsDetailPage page) {
		DropDownListView list = page.findViewById(R.id.bbs_detail_listview);
		// The count excludes the list's own header and footer views. For example, an adapter count
		// of 4 with one header and one footer gives 2 posts.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View post(BbsDetailPage page, int i) {
		DropDownListView list = page.findViewById(R.id.bbs_detail_listview);
		// Offsets by the header count so that i = 0 is the first post.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static BbsReplyAdapter replies(BbsDetailPage page, int i) {
		// Each post row holds its own ListView of replies. Because post() inflates a fresh row,
		// this reads the adapter that row is bound to at the time of the call.
		return (BbsReplyAdapter) ((ListView) post(page, i).findViewById(R.id.lv_bbs_detail_reply)).getAdapter();
	}

	private static JsonObject comment(int id) {
		// A linear search by id that returns null once the comment is gone; the delete test uses
		// the null to confirm removal on the server.
		for (JsonElement e : StandInServer.data().getAsJsonObject("forum").getAsJsonArray("comments")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void threadShowsPostsWithImagesAndReplies() {
		BbsDetailPage page = open(2);
		assertEquals("分享我的地下城堡", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(2, posts(page));

		View first = post(page, 0);
		assertEquals("挖矿达人", ((TextView) first.findViewById(R.id.tv_bbs_detail_name)).getText().toString());
		assertEquals("花了三天建好的地下城堡，上图！", ((TextView) first.findViewById(R.id.tv_bbs_detail_message)).getText().toString());
		BbsImageAdapter images = (BbsImageAdapter) ((GridView) first.findViewById(R.id.gv_bbs_detail_images)).getAdapter();
		assertEquals(2, images.getCount());
		assertEquals("http://bbs.example/api/zhushouapi.php?action=attachment&aid=102", ((BbsImageUrl) images.getItem(1)).getPathurl());

		// Replies are fetched after the posts, so a second wait is needed even after open()
		// returns.
		assertTrue(Backend.waitFor(() -> replies(page, 1).getCount() == 1));
		BbsReplyAdapter replies = replies(page, 1);
		View reply = replies.getView(0, null, null);
		assertEquals("挖矿达人", ((TextView) reply.findViewById(R.id.tv_bbs_name_reply)).getText().toString());
		assertEquals("过奖了[害羞]", ((TextView) reply.findViewById(R.id.tv_bbs_message_reply)).getText().toString());
	}

	@Test
	public void emptyReplyIsRefusedAndLoggedOutReplyGoesToLogin() {
		BbsDetailPage page = open(2);
		EditText input = page.findViewById(R.id.et_bbs_reply);
		// Whitespace only counts as empty: the page shows the "cannot be empty" toast and starts
		// nothing.
		input.setText("  ");
		page.findViewById(R.id.btn_bbs_reply).performClick();
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());

		input.setText("顶一下");
		page.findViewById(R.id.btn_bbs_reply).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// The logged-out attempt never reaches the server, so the comment count stays at its
		// seeded three.
		assertEquals(3, StandInServer.data().getAsJsonObject("forum").getAsJsonArray("comments").size());
	}

	@Test
	public void replyAppearsUnderThePostAfterReload() {
		login();
		BbsDetailPage page = open(2);
		// The first post has no replies before the test posts one.
		assertEquals(0, replies(page, 0).getCount());
		((EditText) page.findViewById(R.id.et_bbs_reply)).setText("真壮观[大笑]");
		page.findViewById(R.id.btn_bbs_reply).performClick();
		assertTrue(Backend.waitFor(() -> replies(page, 0).getCount() == 1));
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		Comment reply = (Comment) replies(page, 0).getItem(0);
		assertEquals("player1", reply.getAuthor());
		assertEquals("真壮观[大笑]", reply.getComment());
		// After a successful reply the input is cleared.
		assertEquals("", ((EditText) page.findViewById(R.id.et_bbs_reply)).getText().toString());

		// Tapping the second post's reply link switches the target: the hint changes and the next
		// reply lands under post 1, while post 0 keeps its single reply.
		post(page, 1).findViewById(R.id.tv_bbs_detail_reply).performClick();
		assertEquals("回复 player1", ((EditText) page.findViewById(R.id.et_bbs_reply)).getHint().toString());
		((EditText) page.findViewById(R.id.et_bbs_reply)).setText("谢谢");
		page.findViewById(R.id.btn_bbs_reply).performClick();
		assertTrue(Backend.waitFor(() -> replies(page, 1).getCount() == 2));
		assertEquals("谢谢", ((Comment) replies(page, 1).getItem(1)).getComment());
		assertEquals(1, replies(page, 0).getCount());
	}

	@Test
	public void onlyOwnReplyHasDeleteAndConfirmRemovesItFromServerAndList() {
		// Comment 3 is the logged-in user's reply on thread 3. The copy gets a new id and another
		// author, so exactly one of the two rows should offer delete.
		JsonObject other = comment(3).deepCopy();
		other.addProperty("id", 9);
		other.addProperty("author", "方块小王");
		other.addProperty("comment", "不客气");
		// The copy is added before the page opens, so the first reply load already lists two
		// replies.
		StandInServer.data().getAsJsonObject("forum").getAsJsonArray("comments").add(other);
		login();
		BbsDetailPage page = open(3);
		assertTrue(Backend.waitFor(() -> replies(page, 1).getCount() == 2));
		BbsReplyAdapter replies = replies(page, 1);
		assertEquals(View.GONE, replies.getView(1, null, null).findViewById(R.id.iv_bbs_comment_delete).getVisibility());
		View delete = replies.getView(0, null, null).findViewById(R.id.iv_bbs_comment_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());

		delete.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Deletion happens only after the dialog's positive button is pressed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This polls the adapter captured before the delete, so the page must remove the row from
		// that same adapter.
		assertTrue(Backend.waitFor(() -> replies.getCount() == 1));
		assertNull(comment(3));
		assertEquals("不客气", ((Comment) replies(page, 1).getItem(0)).getComment());
	}
}
