/*
 * Tests the download button on rows of ResManagePage's first map list. It covers downloading a map
 * with progress, offering the game, opening the game, cancelling a running download, redoing one
 * left unfinished by an earlier start, and retrying after a failure. setUp resets ResDownloads,
 * builds the activity, reaches the list through the pagers' fragment tags, and waits for the SKY
 * row. Rows are found by title among the list's laid-out children only. Each test ends with
 * Backend.start(), so going offline or using SlowSource carries no further.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.survivalwartwobox.Backend;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.ResDownloads;
import cn.lorvaria.survivalwartwobox.ResManagePage;
import cn.lorvaria.survivalwartwobox.SlowSource;
import cn.lorvaria.survivalwartwobox.download.DownloadService;
import cn.lorvaria.survivalwartwobox.view.NumberProgressBar;

@RunWith(RobolectricTestRunner.class)
public class ResManageAdatperTest {

	private static final String SKY = "中文地图：天空之城";

	private ResManagePage activity;
	private ListView list;

	@Before
	public void setUp() {
		Backend.start();
		ResDownloads.reset();
		activity = Robolectric.buildActivity(ResManagePage.class).setup().get();
		// ViewPager fragments are tagged android:switcher:<pager id>:<position>. The outer pager's
		// first page holds a child pager, and that child's first page holds the list; both are
		// looked up with R.id.pager.
		Fragment maps = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		Fragment chinese = maps.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		list = (ListView) chinese.getView().findViewById(R.id.listview_raiders);
		assertTrue(Backend.waitFor(() -> row(SKY) != null));
	}

	@After
	public void restoreProxy() {
		Backend.start();
	}

	private View row(String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.app_list_item_name_text1);
			if (name != null && title.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private Button button(String title) {
		return (Button) row(title).findViewById(R.id.download_btn_xiazai);
	}

	private String buttonText(String title) {
		// Returns an empty string while the row is absent, so waits can poll before the list has
		// laid it out.
		return row(title) == null ? "" : button(title).getText().toString();
	}

	private static File map(String aid) {
		// Maps are stored in ResDownloads.folder() as <aid>.scworld.
		return new File(ResDownloads.folder(), aid + ".scworld");
	}

	@Test
	public void rowDownloadsMapShowsProgressAndOpensTheGame() {
		button(SKY).performClick();
		assertTrue(Backend.waitFor(() -> "打开".equals(buttonText(SKY))));
		// More than 4000 bytes shows that file content was actually written, and the progress bar
		// must stand at 100.
		assertTrue(map("2301").length() > 4000);
		assertEquals(100, ((NumberProgressBar) row(SKY).findViewById(R.id.progress_bar)).getProgress());
		assertEquals("文件下载到：" + ResDownloads.folder() + "目录下", ShadowToast.getTextOfLatestToast());

		// Without the game installed, tapping 打开 asks whether to download the game, and the
		// negative button declines.
		button(SKY).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("确定要下载生存战争？", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// After installGame, the same tap starts an activity in the ResDownloads.GAME package.
		ResDownloads.installGame();
		button(SKY).performClick();
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResDownloads.GAME, game.getComponent().getPackageName());
	}

	@Test
	public void cancelWhileLoadingDropsTheDownload() throws IOException {
		// SlowSource sends 2048 of its 8192 bytes at once and holds the rest, so progress stops at
		// 25 and the button reads 取消. Closing it at the end releases it and calls Backend.start().
		try (SlowSource source = new SlowSource()) {
			button(SKY).performClick();
			assertTrue(Backend.waitFor(() -> "取消".equals(buttonText(SKY))));
			assertEquals(25, ((NumberProgressBar) row(SKY).findViewById(R.id.progress_bar)).getProgress());

			// Tapping 取消 before the rest arrives, then idling the main looper, must leave the row
			// at 下载 with no download record for SKY and the progress bar hidden.
			button(SKY).performClick();
			source.release();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("下载", buttonText(SKY));
			assertNull(DownloadService.getDownloadManager(activity).getDownloadInfo(SKY));
			assertEquals(View.GONE, row(SKY).findViewById(R.id.progress_bar).getVisibility());
		}
	}

	@Test
	public void downloadLeftUnfinishedByAnEarlierStartIsDownloadedAgain() {
		// A download left unfinished by an earlier start is stored, then setUp runs again as a
		// fresh start. The row must offer 下载, and a tap must fetch the whole map.
		ResDownloads.storeUnfinished(SKY, "http://files.example/res/2301.scworld", map("2301").getPath());
		setUp(); // the app starts again
		assertEquals("下载", buttonText(SKY));
		button(SKY).performClick();
		assertTrue(Backend.waitFor(() -> "打开".equals(buttonText(SKY))));
		assertTrue(map("2301").length() > 4000);
	}

	@Test
	public void failedDownloadIsOfferedAgainAndRetrySucceeds() {
		// Offline, the download reaches the FAILURE state while the button reads 下载 and a toast
		// appears. Back online, the same button downloads the map to completion.
		Backend.offline();
		button(SKY).performClick();
		assertTrue(Backend.waitFor(() -> DownloadService.getDownloadManager(activity).getDownloadInfo(SKY) != null
				&& DownloadService.getDownloadManager(activity).getDownloadInfo(SKY).getState()
						== com.lidroid.xutils.http.HttpHandler.State.FAILURE));
		assertEquals("下载", buttonText(SKY));
		assertNotNull(ShadowToast.getTextOfLatestToast());

		Backend.start();
		button(SKY).performClick();
		assertTrue(Backend.waitFor(() -> "打开".equals(buttonText(SKY))));
		assertTrue(map("2301").length() > 4000);
	}
}
