/*
 * Tests NewsDetailActivity, the article screen. It checks title, date and body URL, the back key
 * against web history, and mirror mode for a given URL. It also checks sharing, up and down votes
 * kept in the server's ding counts, favourites in CollectDao, and the five-comment preview with
 * posting. Rotation and lifecycle cases, link handling and a failed load are covered too. Static
 * helpers open an article by aid and reach the underlying android.webkit.WebView and its
 * Robolectric shadow; ImagePreviewActivityTest reuses them. Vote counts are restored in finally
 * blocks, and the offline test calls Backend.start() in one.
 */
package cn.lorvaria.survivalwartwobox;

import static cn.lorvaria.survivalwartwobox.CommentListActivityTest.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sohu.cyan.android.sdk.exception.CyanException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.lorvaria.survivalwartwobox.dao.CollectDao;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

	private NewsDetailActivity activity;
	private TextView name;

	static NewsDetailActivity open(String aid, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		intent.putExtra("aid", aid);
		intent.putExtra("title", title);
		intent.putExtra("litpic", "http://img.example/litpic/" + aid + ".jpg");
		return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
	}

	/**
	 * The content view is the X5 WebView. Its getView() is cast to android.webkit.WebView so
	 * Robolectric's ShadowWebView can read loaded URLs, history and JavaScript interfaces.
	 */
	static android.webkit.WebView webkit(NewsDetailActivity activity) {
		com.tencent.smtt.sdk.WebView x5 = (com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.strategy_detail_content_wv);
		return (android.webkit.WebView) x5.getView();
	}

	static ShadowWebView web(NewsDetailActivity activity) {
		return shadowOf(webkit(activity));
	}

	/**
	 * The count label is the second child of the button's parent.
	 */
	private static TextView badge(View target) {
		return (TextView) ((ViewGroup) target.getParent()).getChildAt(1);
	}

	/**
	 * Reads one vote count from the server's ding data, giving 0 when the article or the vote type
	 * has no entry.
	 */
	private static int votes(String aid, String type) {
		JsonObject counts = StandInServer.data().getAsJsonObject("ding").getAsJsonObject(aid);
		return counts == null || !counts.has(type) ? 0 : counts.get(type).getAsInt();
	}

	/**
	 * Opens the article with title 列表标题 and waits until the load fills the name field. That field
	 * then holds the server's title, while favourites and the comments link keep the intent's
	 * title.
	 */
	private void load(String aid) {
		activity = open(aid, "列表标题");
		name = (TextView) activity.findViewById(R.id.strategy_detail_name_tv);
		assertTrue(Backend.waitFor(() -> name.getText().length() > 0));
	}

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void showsTitleDateAndTheBodyPage() {
		load("1001");
		assertEquals("生存战争2 1.29版本更新内容", name.getText().toString());
		assertEquals("2016-06-28", ((TextView) activity.findViewById(R.id.strategy_detail_time_tv)).getText().toString());
		// The body comes from the article URL built from the aid, and the loading view is hidden
		// once the content shows.
		assertEquals("http://api.appbox.example/index.php?m=Article&a=show&aid=1001", web(activity).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.strategy_detail_main_msg).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.strategy_detail_loading).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.fullscreen_btn).getVisibility());
	}

	@Test
	public void backGoesBackInThePageFirstThenCloses() {
		load("1002");
		ShadowWebView web = web(activity);
		// Two history entries let the first back tap call goBack once and return to the article
		// URL without finishing; the second tap closes the screen.
		web.pushEntryToHistory(web.getLastLoadedUrl());
		web.pushEntryToHistory("http://www.example/a/1003.html");
		activity.findViewById(R.id.strategy_detail_back_img).performClick();
		assertEquals(1, web.getGoBackInvocations());
		assertEquals("http://api.appbox.example/index.php?m=Article&a=show&aid=1002", webkit(activity).getOriginalUrl());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.strategy_detail_back_img).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mirrorModeLoadsTheGivenUrl() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		intent.putExtra("aid", "0");
		intent.putExtra("title", "镜像页面");
		intent.putExtra("url", "http://mirror.example/page.html");
		activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();

		assertEquals("http://mirror.example/page.html", web(activity).getLastLoadedUrl());
		assertEquals("镜像页面", ((TextView) activity.findViewById(R.id.strategy_detail_name_tv)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.fullscreen_btn).getVisibility());
	}

	@Test
	public void shareSendsTheTextThroughAChooser() {
		load("1004");
		activity.findViewById(R.id.strategy_detail_share_img).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share button starts a chooser wrapping a plain-text ACTION_SEND whose text contains
		// 生存战争2盒子.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("生存战争2盒子"));
	}

	@Test
	public void votesComeFromTheServerAndDingRaisesThem() {
		// The count read first is written back in finally, since every test shares the ding data.
		// A ding must raise both the badge and the server count by one.
		int good = votes("1001", "good");
		try {
			load("1001");
			View ding = activity.findViewById(R.id.btn_ding);
			assertTrue(Backend.waitFor(() -> badge(ding).getText().toString().equals(String.valueOf(good))));
			assertEquals(View.VISIBLE, badge(ding).getVisibility());

			ding.performClick();
			assertTrue(Backend.waitFor(() -> badge(ding).getText().toString().equals(String.valueOf(good + 1))));
			assertEquals(good + 1, votes("1001", "good"));
			assertEquals("顶赞成功", ShadowToast.getTextOfLatestToast());
		} finally {
			StandInServer.data().getAsJsonObject("ding").getAsJsonObject("1001").addProperty("good", good);
		}
	}

	@Test
	public void caiCountsOnlyOncePerPage() {
		// A second cai tap on the same page only shows a toast, so both the server count and the
		// badge stay at bad + 1.
		int bad = votes("1001", "bad");
		try {
			load("1001");
			View cai = activity.findViewById(R.id.btn_cai);
			assertTrue(Backend.waitFor(() -> badge(cai).getText().toString().equals(String.valueOf(bad))));

			cai.performClick();
			assertTrue(Backend.waitFor(() -> badge(cai).getText().toString().equals(String.valueOf(bad + 1))));
			cai.performClick();
			assertTrue(Backend.waitFor(() -> "请脚下留情，不能重复踩踏!".equals(ShadowToast.getTextOfLatestToast())));
			assertEquals(bad + 1, votes("1001", "bad"));
			assertEquals(String.valueOf(bad + 1), badge(cai).getText().toString());
		} finally {
			StandInServer.data().getAsJsonObject("ding").getAsJsonObject("1001").addProperty("bad", bad);
		}
	}

	@Test
	public void theStarAddsAndRemovesTheFavourite() {
		CollectDao dao = CollectDao.getInstance(RuntimeEnvironment.getApplication());
		// Deleting 1005 first means the star starts unfilled, whatever earlier runs stored.
		dao.delete(1005);
		load("1005");
		ImageView star = (ImageView) activity.findViewById(R.id.strategy_detail_collect_img);
		assertEquals(R.drawable.icon_collect, shadowOf(star.getDrawable()).getCreatedFromResId());

		// One tap stores the favourite with the intent's title and litpic and swaps the drawable;
		// a second tap removes it again.
		star.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.icon_collected, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals(1, dao.queryCollectData(1005).size());
		assertEquals("列表标题", dao.queryCollectData(1005).get(0).getTitle());
		assertEquals("http://img.example/litpic/1005.jpg", dao.queryCollectData(1005).get(0).getLitpic());

		star.performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.icon_collect, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertTrue(dao.queryCollectData(1005).isEmpty());
	}

	@Test
	public void showsTheFiveNewestCommentsAndAPostFromThePage() throws CyanException {
		// Six comments are seeded, and the preview shows five, newest first. Row 0 is therefore
		// the sixth and row 4 the second, while the badge counts all 6 and the more button shows.
		CommentListActivityTest.seedComments("1006", "第一条评论内容", "第二条评论内容", "第三条评论内容", "第四条评论内容", "第五条评论内容", "第六条评论内容");
		CommentListActivityTest.logIn();
		load("1006");
		ListView comments = (ListView) activity.findViewById(R.id.listview_comment_list);
		assertTrue(Backend.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 5));
		assertEquals("第六条评论内容", content(comments.getAdapter(), 0));
		assertEquals("第二条评论内容", content(comments.getAdapter(), 4));
		assertEquals("6", badge(activity.findViewById(R.id.btn_pinglun)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_comment_more).getVisibility());

		// Posting from the write popup puts the new comment at row 0 and raises the badge to 7.
		activity.findViewById(R.id.tv_text_write).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.et_topic_value)).setText("文章页写的评论");
		popup.getContentView().findViewById(R.id.btn_topic_send).performClick();
		assertTrue(Backend.waitFor(() -> content(comments.getAdapter(), 0).equals("文章页写的评论")));
		assertEquals("7", badge(activity.findViewById(R.id.btn_pinglun)).getText().toString());

		// The more button opens the full comment list for this aid, with the intent title.
		activity.findViewById(R.id.btn_comment_more).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1006", started.getStringExtra("aid"));
		assertEquals("列表标题", started.getStringExtra("title"));
	}

	/**
	 * Returns the controller rather than the activity, so tests can rotate it or drive its
	 * lifecycle; no litpic extra is passed.
	 */
	private static ActivityController<NewsDetailActivity> article(String aid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		intent.putExtra("aid", aid);
		intent.putExtra("title", "列表标题");
		ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
		TextView title = (TextView) controller.get().findViewById(R.id.strategy_detail_name_tv);
		assertTrue(Backend.waitFor(() -> title.getText().length() > 0));
		return controller;
	}

	private static void rotate(ActivityController<NewsDetailActivity> controller, int orientation) {
		// Copies the current configuration and changes only its orientation, then runs it through
		// the controller as a configuration change.
		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.orientation = orientation;
		controller.configurationChange(config);
	}

	@Test
	public void afterRotatingBackTheFullScreenButtonShowsOnlyForThisArticlesVideos() {
		// Article 1501 shows the full-screen button. Opening it first must not make 1001 show the
		// button after rotating to landscape and back.
		assertEquals(View.VISIBLE, article("1501").get().findViewById(R.id.fullscreen_btn).getVisibility());
		ActivityController<NewsDetailActivity> controller = article("1001");
		rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
		rotate(controller, Configuration.ORIENTATION_PORTRAIT);
		assertEquals(View.GONE, controller.get().findViewById(R.id.fullscreen_btn).getVisibility());
	}

	@Test
	public void aCommentGoesToTheArticleItWasWrittenOn() {
		CommentListActivityTest.logIn();
		// A second article is opened and destroyed while the first one is stopped. After the first
		// resumes, a comment posted there must land in its own list, which then holds exactly that
		// one comment.
		ActivityController<NewsDetailActivity> first = article("1009");
		first.pause().stop();
		article("1010").pause().stop().destroy();
		first.restart().resume();

		activity = first.get();
		activity.findViewById(R.id.tv_text_write).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.et_topic_value)).setText("第一篇文章的评论");
		popup.getContentView().findViewById(R.id.btn_topic_send).performClick();
		ListView comments = (ListView) activity.findViewById(R.id.listview_comment_list);
		assertTrue(Backend.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1));
		assertEquals("第一篇文章的评论", content(comments.getAdapter(), 0));
	}

	@Test
	public void aTappedLinkOpensOutsideOnlyAndAnUnknownSchemeDoesNotCrash() {
		load("1001");
		// A web link is handed outside the page as an ACTION_VIEW intent for the same URL.
		android.webkit.WebViewClient client = web(activity).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(webkit(activity), "http://www.example/a/1003.html"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example/a/1003.html", view.getDataString());

		// With checkActivities on, Robolectric throws when no activity resolves a started intent.
		// The unknown scheme must therefore be handled by the screen and still be reported as
		// handled. The setting is switched off again in finally.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		try {
			assertTrue(client.shouldOverrideUrlLoading(webkit(activity), "weird-app://open"));
		} finally {
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		}
	}

	@Test
	public void aFailedLoadHidesTheSpinner() {
		// The offline load of 1017 must show 加载数据失败 and hide the spinner. Backend.start() sits in
		// finally so that later tests do not run offline.
		Backend.offline();
		try {
			activity = open("1017", "列表标题");
			assertTrue(Backend.waitFor(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			Backend.start();
		}
		assertEquals(View.GONE, activity.findViewById(R.id.strategy_detail_loading).getVisibility());
	}
}
