/*
 * Starts DownloadServices with a GGData ad in the "addata" extra and follows the result: a
 * foreground notification with a title and a percent, a file under survivalwartwobox/advertise on
 * external storage, and an ACTION_VIEW install intent through the app's file provider, after which
 * the service stops itself. setUp grants the storage permissions and allows package installs, and
 * the one test that denies installs turns the flag back on itself. The cases are a real download
 * of the start-page ad, a failing URL, an APK already on disk, a dialog that holds the install
 * until unknown sources are allowed, and three start commands on one service instance.
 */
package cn.lorvaria.survivalwartwobox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.lorvaria.survivalwartwobox.Backend;
import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.ResDownloads;
import cn.lorvaria.survivalwartwobox.SlowSource;
import cn.lorvaria.survivalwartwobox.data.GGData;

@RunWith(RobolectricTestRunner.class)
public class DownloadServicesTest {

	private Application app;

	@Before
	public void setUp() {
		Backend.start();
		ResDownloads.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
	}

	private static GGData startAd() {
		// gameAdd is cleared first, so the wait below sees the ad fetched now and not one left by
		// an earlier test.
		MainApplication.gameAdd = null;
		((MainApplication) RuntimeEnvironment.getApplication()).intadvertisementstartpage(new WecInterface() {
			public void success() {
			}

			public void failed() {
			}
		});
		assertTrue(Backend.waitFor(() -> MainApplication.gameAdd != null));
		return MainApplication.gameAdd;
	}

	private static GGData ad(String name, String url) {
		GGData data = new GGData();
		// Every hand-made ad has aid 7; the tests expect the install to be named after the last
		// path segment of the url.
		data.setAid(7);
		data.setName(name);
		data.setUrl(url);
		return data;
	}

	private ServiceController<DownloadServices> start(GGData data) {
		Intent intent = new Intent(app, DownloadServices.class).putExtra("addata", data);
		// create() runs onCreate, then startCommand(0, 1) delivers one start with start id 1;
		// later commands in a test use ids 2 and 3.
		return Robolectric.buildService(DownloadServices.class, intent).create().startCommand(0, 1);
	}

	private static File advertise(String name) {
		return new File(Environment.getExternalStorageDirectory(), "survivalwartwobox/advertise/" + name);
	}

	private String notificationText(Notification notification, int id) {
		// The notification's RemoteViews are inflated into a throwaway FrameLayout so the text of
		// one of its views can be read.
		View shown = notification.contentView.apply(app, new FrameLayout(app));
		return ((TextView) shown.findViewById(id)).getText().toString();
	}

	private static void assertInstallOf(Intent install, String name) {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("content://cn.lorvaria.survivalwartwobox.fileprovider/advertise/" + name, install.getData().toString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void startAdAppIsDownloadedWithProgressAndHandedToTheInstaller() {
		ServiceController<DownloadServices> service = start(startAd());
		Notification progress = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("手游助手", notificationText(progress, R.id.notification_title));

		// peek leaves the intent queued, so getNextStartedActivity on the next line can take it.
		assertTrue(Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		assertInstallOf(shadowOf(app).getNextStartedActivity(), "game1.apk");
		assertTrue(advertise("game1.apk").length() > 4000);
		// The same Notification object, read again after the install, now shows 100%.
		assertEquals("100%", notificationText(progress, R.id.notification_percent));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void failedDownloadSaysSoAndInstallsNothing() {
		ServiceController<DownloadServices> service = start(ad("坏链接", "http://files.example/ad/gone.bin"));
		final Notification progress = shadowOf(service.get()).getLastForegroundNotification();
		assertTrue(Backend.waitFor(() -> "文件下载失败！".equals(notificationText(progress, R.id.notification_percent))));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// A failed download starts no install.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void apkAlreadyDownloadedIsInstalledAtOnce() throws Exception {
		advertise("").mkdirs();
		java.nio.file.Files.write(advertise("game3.apk").toPath(), new byte[] { 1, 2, 3 });
		// No waitFor follows, so the install intent for the file already on disk must be started
		// within this start command.
		start(ad("像素皮肤编辑器", "http://files.example/ad/game3.apk"));
		assertInstallOf(shadowOf(app).getNextStartedActivity(), "game3.apk");
	}

	@Test
	public void installWaitsForTheUserToAllowUnknownSources() {
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
		start(startAd());
		assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// The file is already written, yet no install starts while installs are denied; the dialog
		// holds it back.
		assertTrue(advertise("game1.apk").exists());
		assertNull(shadowOf(app).getNextStartedActivity());

		// The flag is turned on before the positive click; idling the main looper then runs what
		// the click posted, and the install intent appears.
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertInstallOf(shadowOf(app).getNextStartedActivity(), "game1.apk");
	}

	@Test
	public void downloadsStartedOneAfterAnotherAreEachInstalled() throws Exception {
		advertise("").mkdirs();
		java.nio.file.Files.write(advertise("game3.apk").toPath(), new byte[] { 1, 2, 3 });
		java.util.Set<String> installed = new java.util.HashSet<String>();
		try (SlowSource source = new SlowSource()) {
			ServiceController<DownloadServices> service = start(ad("地图包", "http://files.example/ad/map4.apk"));
			// withIntent changes the intent on the same controller, so the second and third
			// commands reach the one service instance with start ids 2 and 3.
			service.withIntent(new Intent(app, DownloadServices.class).putExtra("addata", ad("皮肤包", "http://files.example/ad/skin5.apk"))).startCommand(0, 2);
			service.withIntent(new Intent(app, DownloadServices.class).putExtra("addata", ad("像素皮肤编辑器", "http://files.example/ad/game3.apk"))).startCommand(0, 3);
			// game3.apk is on disk and goes to the installer at once, while map4 and skin5 are
			// still pending, so the service has not stopped itself yet.
			assertInstallOf(shadowOf(app).getNextStartedActivity(), "game3.apk");
			assertFalse(shadowOf(service.get()).isStoppedBySelf());

			source.release();
			// Each poll moves at most one started intent into the set; the wait ends when both
			// downloaded files have reached the installer, in either order.
			assertTrue(Backend.waitFor(() -> {
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null) {
					installed.add(next.getData().getLastPathSegment());
				}
				return installed.size() == 2;
			}));
			assertTrue(shadowOf(service.get()).isStoppedBySelf());
		}
		// game3.apk was taken off the queue earlier, so only the two downloaded names end up in
		// the set.
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("map4.apk", "skin5.apk")), installed);
	}
}
