/*
 * Exercises the splash flow. TransitionActivity is built first, and the intent it starts is
 * replayed into StartPage, whose ad image, skip button, timers and click targets are then checked.
 * The start ad lives in the "ads" object of StandInServer.data(), which tests edit while holding
 * that object's lock. setUp keeps a deep copy and restore writes it back, so a test that changes
 * the status or removes the ad affects no other test. The choreographer is paused, so the clock
 * only moves through advance(), which idles the main looper in 16 ms frames. waitRunning mixes
 * those frames with real sleeps for work that finishes off the main thread.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import cn.lorvaria.survivalwartwobox.data.GGData;
import cn.lorvaria.survivalwartwobox.util.DownloadServices;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

	/**
	 * Granted to the application in setUp for every test. The last test denies the same list and
	 * flags each entry to show a rationale.
	 */
	static final String[] PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE",
			"android.permission.ACCESS_WIFI_STATE" };

	private Application app;
	private JsonElement savedStart;

	@Before
	public void setUp() {
		// Paused before any activity is built, so frame-driven timers started during setup only
		// advance when advance() idles the looper.
		ShadowChoreographer.setPaused(true);
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(PERMISSIONS);
		// Deep copy, because setStartStatus edits the live "start" object in place and the
		// original must survive for restore.
		savedStart = ads().get("start").deepCopy();
	}

	@After
	public void restore() {
		setStartAd(savedStart);
	}

	private static JsonObject ads() {
		return StandInServer.data().getAsJsonObject("ads");
	}

	private static void setStartAd(JsonElement ad) {
		// Edits hold the data object's monitor, the same lock the other tests here take before
		// changing StandInServer.data().
		synchronized (StandInServer.data()) {
			ads().add("start", ad);
		}
	}

	private static void setStartStatus(int status) {
		synchronized (StandInServer.data()) {
			ads().getAsJsonObject("start").addProperty("status", status);
		}
	}

	/** TransitionActivity waits for the ad config, then starts StartPage, which is built with that intent. */
	private StartPage launch() {
		TransitionActivity transition = Robolectric.buildActivity(TransitionActivity.class).setup().get();
		// peekNextStartedActivity does not consume the intent, so the following
		// getNextStartedActivity returns that same intent. A timeout fails the assert instead of
		// building StartPage from nothing.
		assertTrue(waitRunning(() -> shadowOf(transition).peekNextStartedActivity() != null));
		Intent next = shadowOf(transition).getNextStartedActivity();
		assertEquals(StartPage.class.getName(), next.getComponent().getClassName());
		assertTrue(transition.isFinishing());
		return Robolectric.buildActivity(StartPage.class, next).setup().get();
	}

	/** The splash timers are view animations: they advance one frame per step of the paused choreographer. */
	static void advance(long millis) {
		// For example, a millis of 1000 runs 63 steps (t = 0, 16, … 992), so the clock moves 1008
		// ms, slightly past the target.
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private static void waitForAdImage(StartPage page) {
		ImageView ad = page.findViewById(R.id.start_adr);
		assertTrue(waitRunning(() -> hasBitmap(ad)));
	}

	/** Lets the clock run frame by frame, slower than real time, until the condition holds (15 s real-time bound). */
	private static boolean waitRunning(BooleanSupplier condition) {
		// The bound is wall-clock time, so a condition that never holds returns false after about
		// 15 s. Each round moves the paused clock by one 16 ms frame and then sleeps 20 ms of real
		// time so other threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			advance(16);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	private static boolean hasBitmap(ImageView view) {
		// An empty ImageView, or one holding another drawable type, counts as not loaded. Only a
		// BitmapDrawable with a non-null bitmap passes.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	private static Intent nextActivity(StartPage page) {
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void adIsShownAndSkipOpensMainPage() {
		StartPage page = launch();
		waitForAdImage(page);
		assertEquals(View.VISIBLE, page.findViewById(R.id.start_adr).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.rl_bg).getVisibility());
		View jump = page.findViewById(R.id.jump);
		assertEquals(View.VISIBLE, jump.getVisibility());

		jump.performClick();
		assertEquals(MainPage.class.getName(), nextActivity(page).getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	private static int adClicks() {
		// Click counts are kept per ad id under "adclicks". An id with no entry counts as 0.
		JsonElement clicks = StandInServer.data().getAsJsonObject("adclicks").get("1015");
		return clicks == null ? 0 : clicks.getAsInt();
	}

	@Test
	public void downloadAdTapStartsDownloadServiceAndStays() {
		StartPage page = launch();
		waitForAdImage(page);
		// Read before the tap, so the later wait can tell this click's report from earlier ones.
		int clicks = adClicks();
		page.findViewById(R.id.start_adr).performClick();

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadServices.class.getName(), service.getComponent().getClassName());
		GGData addata = (GGData) service.getSerializableExtra("addata");
		assertEquals("http://files.example/ad/game1.apk", addata.getUrl());
		assertFalse(page.isFinishing());

		assertTrue(waitRunning(() -> adClicks() > clicks));
		// Once the click is counted, another second of frames passes before the second tap. That
		// tap must again start DownloadServices and must still start no activity.
		long answered = System.currentTimeMillis() + 1000;
		waitRunning(() -> System.currentTimeMillis() > answered);
		page.findViewById(R.id.start_adr).performClick();
		assertEquals(DownloadServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(nextActivity(page));
	}

	@Test
	public void webAdTapOpensGGWebActivity() {
		// Status 1 sends the same ad to GGWebActivity with its URL as weburl; status 4, in the
		// next test, opens it through ACTION_VIEW instead.
		setStartStatus(1);
		StartPage page = launch();
		waitForAdImage(page);
		page.findViewById(R.id.start_adr).performClick();

		Intent web = nextActivity(page);
		assertEquals(GGWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("手游助手", web.getStringExtra("webtitle"));
		assertEquals("http://files.example/ad/game1.apk", web.getStringExtra("weburl"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void browserAdTapOpensTheUrlOutside() {
		setStartStatus(4);
		StartPage page = launch();
		waitForAdImage(page);
		page.findViewById(R.id.start_adr).performClick();

		Intent view = nextActivity(page);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://files.example/ad/game1.apk", view.getDataString());
	}

	@Test
	public void withoutAdMainPageOpensAfterTheShortWait() {
		// JsonNull as the start ad means no ad. MainPage must not start within the first 1008 ms
		// of clock, must start by about 2.5 s, and the ad view stays hidden meanwhile.
		setStartAd(JsonNull.INSTANCE);
		StartPage page = launch();
		advance(1000);
		assertNull(nextActivity(page));
		assertEquals(View.GONE, page.findViewById(R.id.start_adr).getVisibility());

		advance(1500);
		assertEquals(MainPage.class.getName(), nextActivity(page).getComponent().getClassName());
	}

	@Test
	public void adStaysFiveSecondsAndBackIsBlocked() {
		StartPage page = launch();
		waitForAdImage(page);
		// onKeyDown returning true means the back key is consumed while the ad shows. Nothing
		// starts by about 3 s, MainPage starts by about 6 s, and only once.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		advance(3000);
		assertNull(nextActivity(page));
		assertFalse(page.isFinishing());

		advance(3000);
		assertEquals(MainPage.class.getName(), nextActivity(page).getComponent().getClassName());
		assertNull(nextActivity(page));
	}

	@Test
	public void secondLaunchShowsTheCachedAdFromStorage() {
		StartPage first = launch();
		waitForAdImage(first);
		// isFileExist looks the saved image up by its URL. The second launch, with status now 1,
		// must show the bitmap without any wait, and its tap must follow the new status.
		assertTrue(StartPage.isFileExist("http://img.example/ad/1.png", app));

		setStartStatus(1);
		StartPage second = launch();
		ImageView ad = second.findViewById(R.id.start_adr);
		assertTrue(hasBitmap(ad));
		assertEquals(View.VISIBLE, second.findViewById(R.id.jump).getVisibility());
		ad.performClick();
		assertEquals(GGWebActivity.class.getName(), nextActivity(second).getComponent().getClassName());
	}

	@Test
	public void deniedPermissionsStillOpenMainPageAfterTheShortWait() {
		shadowOf(app).denyPermissions(PERMISSIONS);
		for (String permission : PERMISSIONS) {
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		}
		StartPage page = launch();
		// With the rationale flagged, a dialog is shown. After its positive button is pressed and
		// 2 s of frames pass, StartPage finishes and MainPage is started anyway.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		advance(2000);
		assertTrue(page.isFinishing());
		assertEquals(MainPage.class.getName(), nextActivity(page).getComponent().getClassName());
	}
}
