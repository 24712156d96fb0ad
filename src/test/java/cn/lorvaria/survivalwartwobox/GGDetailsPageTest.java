/*
 * Tests the app ad details page: the name, size, version, description and grade picture it shows,
 * screenshot previews, and the download button that starts the download service with the ad's
 * data. It also tests where back leads depending on whether the page was opened from the welcome
 * ad. open waits until the name text is filled, which marks the end of loading.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.survivalwartwobox.data.GGData;
import cn.lorvaria.survivalwartwobox.util.DownloadServices;

@RunWith(RobolectricTestRunner.class)
public class GGDetailsPageTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	/**
	 * aid is put into the intent as an int and isWelcomeadv as a boolean.
	 */
	private static GGDetailsPage open(int aid, boolean welcome) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GGDetailsPage.class);
		intent.putExtra("aid", aid);
		intent.putExtra("isWelcomeadv", welcome);
		final GGDetailsPage page = Robolectric.buildActivity(GGDetailsPage.class, intent).setup().get();
		// The name field stays empty until the details arrive, so a non-empty name means loading
		// is done.
		assertTrue(Backend.waitFor(() -> ((TextView) page.findViewById(R.id.tv_ad_name)).getText().length() > 0));
		return page;
	}

	private static String text(GGDetailsPage page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAppWithScreenshotsAndStartsItsDownload() {
		GGDetailsPage page = open(1, false);
		assertEquals("手游助手", text(page, R.id.tv_ad_name));
		assertEquals("大小：12.5MB | 版本：1.1", text(page, R.id.tv_ad_sizeandvision));
		assertEquals("手游助手 的详细介绍。", text(page, R.id.tv_ad_desc));
		// The grade image is checked by the resource it was inflated from, here app_grade_4 for
		// this app.
		assertEquals(R.drawable.app_grade_4,
				shadowOf(((ImageView) page.findViewById(R.id.iv_ad_level)).getBackground()).getCreatedFromResId());

		AdapterView<?> shots = (AdapterView<?>) page.findViewById(R.id.listview_ad_appicon);
		assertEquals(2, shots.getAdapter().getCount());
		shots.performItemClick(shots.getAdapter().getView(1, null, shots), 1, 1);
		Intent preview = shadowOf(page).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The preview gets the tapped index and the full list of screenshot URLs, so it can open
		// on the second picture and still page through both.
		assertEquals(1, preview.getIntExtra("position", -1));
		assertArrayEquals(new String[] { "http://img.example/app/1_s1.png", "http://img.example/app/1_s2.png" },
				preview.getStringArrayExtra("urls"));

		Button download = (Button) page.findViewById(R.id.btn_ad_download_submit);
		download.performClick();
		// The button text changes to "正在下载中..." at once on the click, before the service does any
		// work.
		assertEquals("正在下载中...", download.getText().toString());
		Intent service = shadowOf(page).getNextStartedService();
		assertEquals(DownloadServices.class.getName(), service.getComponent().getClassName());
		// The whole GGData object is passed as a serializable extra under "addata", and its aid,
		// name and download URL are checked.
		GGData data = (GGData) service.getSerializableExtra("addata");
		assertEquals(1, data.getAid());
		assertEquals("手游助手", data.getName());
		assertEquals("http://files.example/ad/app1.apk", data.getUrl());
	}

	@Test
	public void backIconReturnsToTheHomeOnlyAfterTheWelcomeAd() {
		GGDetailsPage fromList = open(2, false);
		fromList.findViewById(R.id.btn_back).performClick();
		assertTrue(fromList.isFinishing());
		// Opened from a list, the back icon only finishes the page and starts nothing.
		assertNull(shadowOf(fromList).getNextStartedActivity());

		GGDetailsPage fromWelcome = open(2, true);
		fromWelcome.findViewById(R.id.btn_back).performClick();
		assertTrue(fromWelcome.isFinishing());
		// Opened from the welcome ad, the back icon also starts MainPage, since no earlier screen
		// sits behind the welcome ad.
		assertEquals(MainPage.class.getName(), shadowOf(fromWelcome).getNextStartedActivity().getComponent().getClassName());

		GGDetailsPage other = open(3, false);
		// Unlike the back icon, the hardware back key is expected to start MainPage here even
		// though isWelcomeadv is false.
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainPage.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}
}
