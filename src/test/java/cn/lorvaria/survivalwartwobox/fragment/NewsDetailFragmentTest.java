/*
 * Opens ResManagerDetailPage with the static newRaiders field and the intent extras set for the
 * same aid, and waits until the title view has text before each check. The checks are that the
 * full-screen button stays hidden across a turn to landscape and back, that a link tapped in the
 * WebView goes to an outside ACTION_VIEW activity, and that a failed load with Backend offline
 * hides the loading spinner. The offline test calls Backend.start() again in finally, so a failing
 * assertion does not leave later tests offline.
 */
package cn.lorvaria.survivalwartwobox.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.lorvaria.survivalwartwobox.Backend;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.ResManagerDetailPage;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailFragmentTest {

	private ActivityController<ResManagerDetailPage> controller;

	@Before
	public void setUp() {
		Backend.start();
	}

	private static ActivityController<ResManagerDetailPage> open(String aid) {
		// newRaiders is static, so it has to be set before the activity is built; the extras below
		// repeat its aid, title, picture and writer.
		ResManagerDetailPage.newRaiders = new NewsRaiders(aid, "中文地图：天空之城", "中文地图：天空之城", "", "2016-06-01 12:00:00",
				"http://img.example/litpic/" + aid + ".jpg", "", "http://files.example/res/" + aid + ".scworld", "地图组");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResManagerDetailPage.class);
		intent.putExtra("aid", aid);
		intent.putExtra("title", "中文地图：天空之城");
		intent.putExtra("litpic", "http://img.example/litpic/" + aid + ".jpg");
		intent.putExtra("writer", "地图组");
		return Robolectric.buildActivity(ResManagerDetailPage.class, intent).setup();
	}

	private void load(String aid) {
		controller = open(aid);
		TextView name = (TextView) controller.get().findViewById(R.id.strategy_detail_name_tv);
		// The title getting text is taken as the sign that the detail data has arrived.
		assertTrue(Backend.waitFor(() -> name.getText().length() > 0));
	}

	private void rotate(int orientation) {
		// Copies the current configuration and changes only the orientation before handing it to
		// the controller.
		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.orientation = orientation;
		controller.configurationChange(config);
	}

	@Test
	public void afterRotatingBackAResourceWithoutVideosShowsNoFullScreenButton() {
		load("2301");
		View fullscreen = controller.get().findViewById(R.id.fullscreen_btn);
		assertEquals(View.GONE, fullscreen.getVisibility());
		rotate(Configuration.ORIENTATION_LANDSCAPE);
		rotate(Configuration.ORIENTATION_PORTRAIT);
		// The same view reference taken before rotating is checked again after both turns.
		assertEquals(View.GONE, fullscreen.getVisibility());
	}

	@Test
	public void aTappedLinkOpensOutsideOnly() {
		load("2301");
		WebView page = (WebView) controller.get().findViewById(R.id.strategy_detail_content_wv);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// true means the WebView does not load the link itself; the started ACTION_VIEW intent
		// carrying the same URL shows where it went.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://www.example/a/1003.html"));
		Intent view = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example/a/1003.html", view.getDataString());
	}

	@Test
	public void aFailedLoadHidesTheSpinner() {
		Backend.offline();
		try {
			View bar = open("2302").get().findViewById(R.id.strategy_detail_loading);
			// Polls the bar fetched before the load ended until it turns GONE.
			assertTrue(Backend.waitFor(() -> bar.getVisibility() == View.GONE));
		} finally {
			Backend.start();
		}
	}
}
