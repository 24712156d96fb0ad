/*
 * Tests the web page screen used for ads: it shows the given title, loads the given URL with
 * JavaScript on, keeps link clicks inside its own WebView, and lets back step back through page
 * history before closing. setUp opens the screen with a title and URL for both tests.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GGWebActivityTest {

	private GGWebActivity page;
	private WebView webView;

	@Before
	public void setUp() {
		Backend.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GGWebActivity.class);
		intent.putExtra("webtitle", "生存地图大全");
		intent.putExtra("weburl", "http://ads.example/ad/2.html");
		page = Robolectric.buildActivity(GGWebActivity.class, intent).setup().get();
		webView = page.findViewById(R.id.webview);
	}

	@Test
	public void showsTheTitleAndLoadsTheUrlAndBackCloses() {
		assertEquals("生存地图大全", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://ads.example/ad/2.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());

		page.findViewById(R.id.btn_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void backGoesBackInThePageFirstAndLinksStayInside() {
		// Calling the WebViewClient directly stands in for tapping a link; the test expects that
		// URL to be loaded in the same WebView.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://ads.example/ad/3.html");
		assertEquals("http://ads.example/ad/3.html", shadowOf(webView).getLastLoadedUrl());

		// Tells the shadow WebView it has history, so the back key below steps back in the page.
		shadowOf(webView).setCanGoBack(true);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Exactly one goBack call and no finish: while the page can go back, the back key does not
		// close the screen.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(page.isFinishing());
	}
}
