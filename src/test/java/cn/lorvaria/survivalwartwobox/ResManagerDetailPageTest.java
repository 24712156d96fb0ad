/*
 * Robolectric tests for the map page (ResManagerDetailPage) and the skin page
 * (ResManagerDetailPagePng). Each test sets the static newRaiders field, then builds the page from
 * intent extras. It then drives title and writer display, like and dislike badges, comments,
 * downloads, cancelling, resuming an unfinished download, the comment rules and the favourite
 * toggle. setUp starts Backend, resets ResDownloads and deep-copies the server's "ding" vote
 * table. restore() puts that table back, so a vote cast in one test never shifts the counts
 * another test expects.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import cn.lorvaria.survivalwartwobox.dao.CollectDao;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.download.DownloadService;
import cn.lorvaria.survivalwartwobox.usemanager.LoginActivity;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ResManagerDetailPageTest {

	/**
	 * Copy of the server's "ding" vote table taken before each test. It is what restore() writes
	 * back, so the map page keeps its 5 likes and 1 dislike in every test.
	 */
	private JsonObject savedDing;

	@Before
	public void setUp() {
		Backend.start();
		ResDownloads.reset();
		// deepCopy is needed because votes cast through the pages change this same JsonObject, so
		// a plain reference would already hold the changed counts when it was restored.
		savedDing = StandInServer.data().getAsJsonObject("ding").deepCopy();
	}

	@After
	public void restore() {
		// Takes the same lock on the server data that serverVotes and the other tests take when
		// they read or replace entries.
		synchronized (StandInServer.data()) {
			StandInServer.data().add("ding", savedDing);
		}
	}

	/**
	 * Stores uid 12 and a user name in the app's private preferences. commit() writes
	 * synchronously, so the values are there before the page is built. Tests that skip this run
	 * logged out, which the comment-rules test depends on.
	 */
	static void login() {
		RuntimeEnvironment.getApplication().getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE).edit()
				.putInt("uid", 12).putString("userName", "player1").commit();
	}

	/**
	 * Builds the extras a detail page is opened with, and derives the picture URL from the aid, so
	 * aid "2301" gives ".../litpic/2301.jpg". No component is set here, so callers add it with
	 * setClass.
	 */
	private static Intent extras(String aid, String title, String writer) {
		Intent intent = new Intent();
		intent.putExtra("aid", aid);
		intent.putExtra("title", title);
		intent.putExtra("litpic", "http://img.example/litpic/" + aid + ".jpg");
		intent.putExtra("writer", writer);
		return intent;
	}

	private static ResManagerDetailPage openMap() {
		// The static newRaiders is assigned before the activity is built, so it is already in
		// place when setup() creates and resumes the page. Its download URL ends in 2301.scworld,
		// the name later looked for in ResDownloads.folder().
		ResManagerDetailPage.newRaiders = new NewsRaiders("2301", "中文地图：天空之城", "中文地图：天空之城", "", "2016-06-01 12:00:00",
				"http://img.example/litpic/2301.jpg", "", "http://files.example/res/2301.scworld", "地图组");
		return Robolectric.buildActivity(ResManagerDetailPage.class, extras("2301", "中文地图：天空之城", "地图组")
				.setClass(RuntimeEnvironment.getApplication(), ResManagerDetailPage.class)).setup().get();
	}

	private static ResManagerDetailPagePng openSkin() {
		ResManagerDetailPagePng.newRaiders = new NewsRaiders("2351", "皮肤：骑士", "皮肤：骑士", "", "2016-06-01 12:00:00",
				"http://img.example/litpic/2351.jpg", "", "http://files.example/res/2351.png", "皮肤组");
		return Robolectric.buildActivity(ResManagerDetailPagePng.class, extras("2351", "皮肤：骑士", "皮肤组")
				.setClass(RuntimeEnvironment.getApplication(), ResManagerDetailPagePng.class)).setup().get();
	}

	/**
	 * Looks the id up only inside the bottom download bar, so a view with the same id elsewhere in
	 * the layout is never picked.
	 */
	private static View bar(Activity activity, int id) {
		return activity.findViewById(R.id.rl_bottom_download).findViewById(id);
	}

	/**
	 * Relies on the count TextView being the second child of the button's parent. A hidden badge
	 * reads as "", so a wait for "5" cannot match text that is set but not yet shown.
	 */
	private static String badge(Activity activity, int id) {
		ViewGroup box = (ViewGroup) bar(activity, id).getParent();
		TextView badge = (TextView) box.getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/**
	 * Reads the good or bad count directly from the server data under its lock. An aid with no
	 * entry yet counts as 0.
	 */
	private static int serverVotes(String aid, String type) {
		synchronized (StandInServer.data()) {
			JsonObject votes = StandInServer.data().getAsJsonObject("ding").getAsJsonObject(aid);
			return votes == null ? 0 : votes.get(type).getAsInt();
		}
	}

	/**
	 * Counts comment rows whose text equals the given text, building each row through the adapter
	 * rather than reading laid-out children. A null adapter gives 0.
	 */
	private static int comments(Activity activity, String text) {
		ListView list = (ListView) activity.findViewById(R.id.app_comment_list);
		int found = 0;
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(R.id.app_detail_comment_neirong)).getText().toString())) {
				found++;
			}
		}
		return found;
	}

	/**
	 * Moves the pager to page 1, where the comment box is, before typing. The first test moves
	 * back to page 0 before it uses the download button.
	 */
	private static void send(Activity activity, String text) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		((EditText) activity.findViewById(R.id.et_comment_content)).setText(text);
		activity.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void mapDetailShowsArticleVotesCommentsAndDownloadsIntoTheGame() {
		login();
		ResDownloads.installGame();
		final ResManagerDetailPage activity = openMap();
		assertEquals("中文地图：天空之城", ((TextView) activity.findViewById(R.id.app_list_item_name_text1)).getText().toString());
		assertEquals("作者：地图组", ((TextView) activity.findViewById(R.id.writer)).getText().toString());
		final TextView name = (TextView) activity.findViewById(R.id.strategy_detail_name_tv);
		// The name and the badges fill in only after the page's requests answer, so all three are
		// awaited together. "5" and "1" are the stored like and dislike counts for aid 2301.
		assertTrue(Backend.waitFor(() -> "中文地图：天空之城".equals(name.getText().toString())
				&& "5".equals(badge(activity, R.id.ding)) && "1".equals(badge(activity, R.id.cai))));
		assertEquals("http://assistant-api.example/index.php?m=Article&a=show&aid=2301",
				shadowOf((WebView) activity.findViewById(R.id.strategy_detail_content_wv)).getLastLoadedUrl());

		// One like must raise the count from 5 to 6 on the badge and in the server data alike.
		bar(activity, R.id.ding).performClick();
		assertTrue(Backend.waitFor(() -> "6".equals(badge(activity, R.id.ding))));
		assertEquals("顶赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals(6, serverVotes("2301", "good"));

		send(activity, "这张地图非常好玩");
		assertTrue(Backend.waitFor(() -> comments(activity, "这张地图非常好玩") == 1));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// After a successful send, the bottom comment bar is still shown on page 1.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom_comment).getVisibility());

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
		final Button download = (Button) bar(activity, R.id.downbtn);
		download.performClick();
		// The download button's label turns to "打开" once the file is complete. The map file must
		// then be larger than 4000 bytes.
		assertTrue(Backend.waitFor(() -> "打开".equals(download.getText().toString())));
		File map = new File(ResDownloads.folder(), "2301.scworld");
		assertTrue(map.length() > 4000);
		// With the game installed by ResDownloads.installGame(), a second click launches an
		// activity in the ResDownloads.GAME package.
		download.performClick();
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResDownloads.GAME, game.getComponent().getPackageName());
	}

	/**
	 * No installGame() call here, so once the skin is downloaded, the second click must only show
	 * the missing-game toast and start nothing.
	 */
	@Test
	public void skinDetailDownloadsPngAndSaysWhenTheGameIsMissing() {
		final ResManagerDetailPagePng activity = openSkin();
		final TextView name = (TextView) activity.findViewById(R.id.strategy_detail_name_tv);
		assertTrue(Backend.waitFor(() -> "皮肤：骑士".equals(name.getText().toString())));
		final Button download = (Button) bar(activity, R.id.downbtn);
		download.performClick();
		assertTrue(Backend.waitFor(() -> "打开".equals(download.getText().toString())));
		assertTrue(new File(ResDownloads.folder(), "2351.png").length() > 0);
		assertEquals("文件下载到：" + ResDownloads.folder() + "目录下", ShadowToast.getTextOfLatestToast());

		download.performClick();
		assertEquals("生存战争没有安装，请先去示例手游助手下载安装", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cancelStopsTheRunningDownload() throws IOException {
		final ResManagerDetailPage activity = openMap();
		assertTrue(Backend.waitFor(() -> "5".equals(badge(activity, R.id.ding))));
		final Button download = (Button) bar(activity, R.id.downbtn);
		// While the SlowSource block is open, the download stays running, so the label reaches
		// "取消" and the progress can be read mid-transfer.
		try (SlowSource source = new SlowSource()) {
			download.performClick();
			assertTrue(Backend.waitFor(() -> "取消".equals(download.getText().toString())));
			assertEquals(25, ((ProgressBar) bar(activity, R.id.downbtnprogress)).getProgress());

			// This click cancels the download. Releasing the source and idling the main looper
			// lets the pending callbacks run before the label and the removed download record are
			// checked.
			download.performClick();
			source.release();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("下载", download.getText().toString());
			assertNull(DownloadService.getDownloadManager(activity).getDownloadInfo("中文地图：天空之城"));
		}

		// The same cancel sequence on the skin page; its download record is keyed by the skin's
		// title.
		final ResManagerDetailPagePng skin = openSkin();
		final Button skinDownload = (Button) bar(skin, R.id.downbtn);
		try (SlowSource source = new SlowSource()) {
			skinDownload.performClick();
			assertTrue(Backend.waitFor(() -> "取消".equals(skinDownload.getText().toString())));

			skinDownload.performClick();
			source.release();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("下载", skinDownload.getText().toString());
			assertNull(DownloadService.getDownloadManager(skin).getDownloadInfo("皮肤：骑士"));
		}
	}

	@Test
	public void downloadLeftUnfinishedByAnEarlierStartIsDownloadedAgain() {
		// Records an unfinished download under the map's title, URL and target path. The page must
		// still offer "下载", and one click must then fetch the whole file.
		ResDownloads.storeUnfinished("中文地图：天空之城", "http://files.example/res/2301.scworld",
				ResDownloads.folder() + "2301.scworld");
		ResManagerDetailPage activity = openMap();
		final Button download = (Button) bar(activity, R.id.downbtn);
		assertEquals("下载", download.getText().toString());
		download.performClick();
		assertTrue(Backend.waitFor(() -> "打开".equals(download.getText().toString())));
		assertTrue(new File(ResDownloads.folder(), "2301.scworld").length() > 4000);
	}

	@Test
	public void commentNeedsFiveCharactersAndALogin() {
		ResManagerDetailPage activity = openMap();
		// A 2-character comment is below the 5-character minimum, so only a toast appears and no
		// activity starts.
		send(activity, "好玩");
		assertEquals("评论最少5个字哦", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// This text is long enough, but the user is not logged in, so the login screen opens and
		// no comment row is added.
		send(activity, "没有登录的评论");
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, comments(activity, "没有登录的评论"));
	}

	@Test
	public void dislikeCountsOncePerPage() {
		final ResManagerDetailPagePng activity = openSkin();
		// The first dislike takes the badge from nothing to "1".
		bar(activity, R.id.cai).performClick();
		assertTrue(Backend.waitFor(() -> "1".equals(badge(activity, R.id.cai))));
		bar(activity, R.id.cai).performClick();
		// The result is not asserted here; the call only gives the repeat-vote toast time to
		// appear before the next line checks it.
		Backend.waitFor(() -> "请脚下留情，不能重复踩踏!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请脚下留情，不能重复踩踏!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", badge(activity, R.id.cai));
		assertEquals(1, serverVotes("2351", "bad"));
	}

	@Test
	public void favouriteTogglesOnAndOff() {
		ResManagerDetailPage activity = openMap();
		// Favourites are keyed by the numeric aid 2301. The first click adds the entry and the
		// second removes it.
		CollectDao dao = CollectDao.getInstance(activity);
		activity.findViewById(R.id.strategy_detail_collect_img).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("中文地图：天空之城", dao.queryCollectData(2301).get(0).getTitle());

		activity.findViewById(R.id.strategy_detail_collect_img).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(dao.queryCollectData(2301).isEmpty());
	}
}
