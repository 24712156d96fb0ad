/*
 * Drives the GameDownloadManager singleton through showNoticegameDialog on a plain activity, which
 * downloads the game APK to survivalwartwobox/download/survivalwar.apk on external storage and
 * starts an installer intent for it. confirm() checks the notice dialog, presses its positive
 * button and returns the progress dialog that follows. The tests cover a full download, a cancel
 * mid-download, an APK already present (installed with no dialog), removed external storage (a
 * toast and no dialog) and an offline backend (the progress dialog closes, a toast, no APK). The
 * offline test restores Backend.start() in finally.
 */
package cn.lorvaria.survivalwartwobox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.survivalwartwobox.Backend;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.ResDownloads;
import cn.lorvaria.survivalwartwobox.SlowSource;

@RunWith(RobolectricTestRunner.class)
public class GameDownloadManagerTest {

	private static final String GAME_URL = "http://files.example/among/game/maoxian/86839/shengcunzhanzheng_an.apk";

	private Activity activity;

	@Before
	public void setUp() {
		Backend.start();
		ResDownloads.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static File apk() {
		return new File(Environment.getExternalStorageDirectory(), "survivalwartwobox/download/survivalwar.apk");
	}

	private AlertDialog confirm() {
		GameDownloadManager.getDownloadManager().showNoticegameDialog(activity, GAME_URL);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("温馨提示", shadowOf(notice).getTitle().toString());
		assertEquals("确定要下载生存战争？", shadowOf(notice).getMessage().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The notice has to be gone before the latest dialog is taken; otherwise the notice itself
		// could be returned instead of the progress dialog.
		assertTrue(Backend.waitFor(() -> !notice.isShowing()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertInstallOf(Intent install) {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("content://cn.lorvaria.survivalwartwobox.fileprovider/download/survivalwar.apk", install.getData().toString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The read-URI grant is what lets the installer open the file-provider content URI.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void confirmedDownloadWritesTheApkAndHandsItToTheInstaller() {
		final AlertDialog progress = confirm();
		assertEquals("正在下载生存战争", ((TextView) progress.findViewById(R.id.tv_dialog_title)).getText().toString());
		assertTrue(Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		assertInstallOf(shadowOf(activity).getNextStartedActivity());
		assertTrue(apk().length() > 4000);
		assertFalse(progress.isShowing());
		// A progress of 99 or more shows the bar moved with the download, and by then the dialog
		// has closed.
		assertTrue(((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress() >= 99);
	}

	@Test
	public void cancelStopsTheDownloadWithoutInstalling() throws IOException, InterruptedException {
		// The download is written to this .tmp path; the test reads its length after the cancel.
		File tmp = new File(Environment.getExternalStorageDirectory(), "survivalwartwobox/download/survivalwar.tmp");
		try (SlowSource source = new SlowSource()) {
			final AlertDialog progress = confirm();
			final TextView text = (TextView) progress.findViewById(R.id.update_progress_text);
			// The text ending in the total "/0.01MB" shows the download is under way, so the
			// cancel hits a running download.
			assertTrue(Backend.waitFor(() -> text.getText().toString().endsWith("/0.01MB")));
			progress.findViewById(R.id.btn_cancel).performClick();
			assertFalse(progress.isShowing());
			source.release();
			// The tmp file still passes a quarter of SlowSource.LENGTH after the cancel, so bytes
			// keep arriving; the sleep and the last waitFor give that work time to end before the
			// checks below.
			assertTrue(Backend.waitFor(() -> tmp.length() > SlowSource.LENGTH / 4));
			Thread.sleep(300);
			Backend.waitFor(() -> true);
		}
		assertFalse(apk().exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void apkAlreadyThereIsInstalledWithoutAsking() throws IOException {
		apk().getParentFile().mkdirs();
		// An empty file is enough: its existence alone makes showNoticegameDialog start the
		// install without any dialog.
		assertTrue(apk().createNewFile());
		GameDownloadManager.getDownloadManager().showNoticegameDialog(activity, GAME_URL);
		assertInstallOf(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void withoutExternalStorageItSaysSo() {
		// MEDIA_REMOVED marks external storage as unavailable for this test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		GameDownloadManager.getDownloadManager().showNoticegameDialog(activity, GAME_URL);
		// The result is not asserted; the call only gives the toast time to appear before it is
		// read.
		Backend.waitFor(() -> true);
		assertEquals("无法下载安装文件，请检查SD卡是否挂载", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedDownloadClosesTheProgressAndSaysSo() {
		Backend.offline();
		try {
			final AlertDialog progress = confirm();
			assertTrue(Backend.waitFor(() -> !progress.isShowing()));
			assertEquals("下载失败，请检查网络是否正常", ShadowToast.getTextOfLatestToast());
		} finally {
			Backend.start();
		}
		// Checked after Backend has restarted: the failed download left no APK behind.
		assertFalse(apk().exists());
	}
}
