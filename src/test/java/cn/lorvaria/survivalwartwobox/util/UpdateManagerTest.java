package cn.lorvaria.survivalwartwobox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.lorvaria.survivalwartwobox.Backend;
import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.MainPage;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	private static final String UPDATE_URL = "http://update.example/survivalwartwobox/version.json";

	/**
	 * Filled from Volley's finished-request listener. JUnit makes a new test instance for each
	 * test, so the list starts empty every time.
	 */
	private final List<String> finished = new ArrayList<String>();

	@Before
	public void setUp() {
		Backend.start();
		MainApplication.queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				finished.add(request.getUrl());
			}
		});
	}

	@After
	public void tearDown() {
		// StandInServer.data() holds state shared across tests, so the value that
		// sameVersionShowsNothingAtStart lowers to 1 is set back to 2 for the tests that follow.
		StandInServer.data().getAsJsonObject("version").addProperty("versionCode", 2);
	}

	private MainPage start() {
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		// The dialog is only examined after the request to UPDATE_URL has finished, so the test
		// does not race the network response.
		assertTrue(Backend.waitFor(() -> finished.contains(UPDATE_URL)));
		return page;
	}

	@Test
	public void newerVersionOffersDownloadAndInstallsTheApk() {
		// Marks external storage as mounted before MainPage starts, because the test expects the
		// APK under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainPage page = start();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(notice).getTitle().toString());

		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download runs away from the test thread, so the test waits until the page has queued
		// the install activity.
		assertTrue(Backend.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));

		Intent install = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content://cn.lorvaria.survivalwartwobox.fileprovider/download/survivalwartwobox.apk", install.getDataString());
		File apk = new File(Environment.getExternalStorageDirectory(), "survivalwartwobox/download/survivalwartwobox.apk");
		// A size above 4096 bytes shows that real content was written, not just an empty or
		// truncated file.
		assertTrue(apk.length() > 4096);
	}

	@Test
	public void sameVersionShowsNothingAtStart() {
		StandInServer.data().getAsJsonObject("version").addProperty("versionCode", 1);
		start();

		// Robolectric forgets dialogs between tests, so null here means that this startup opened
		// no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
