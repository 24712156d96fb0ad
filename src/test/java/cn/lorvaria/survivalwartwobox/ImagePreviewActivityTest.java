/*
 * Follows an image tap from an article into ImagePreviewActivity. The test opens article 1003 with
 * NewsDetailActivityTest's helpers, waits for the page to register its imagelistner JavaScript
 * bridge, and calls openImage on it directly with two URLs and index 1. The intent this starts is
 * used to build the preview, whose pager and counter are checked before and after moving to the
 * first image.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

	private static final String[] IMAGES = { "http://img.example/body/1003_1.jpg", "http://img.example/body/1003_2.jpg" };

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void tappingAnImageInTheArticleOpensThePreviewToSwipeThrough() {
		NewsDetailActivity article = NewsDetailActivityTest.open("1003", "电路元件全面调整说明");
		assertTrue(Backend.waitFor(() -> NewsDetailActivityTest.web(article).getJavascriptInterface("imagelistner") != null));
		NewsDetailActivity.JavascriptInterface bridge =
				(NewsDetailActivity.JavascriptInterface) NewsDetailActivityTest.web(article).getJavascriptInterface("imagelistner");

		bridge.openImage(IMAGES, 1);
		Intent started = shadowOf(article).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), started.getComponent().getClassName());
		assertArrayEquals(IMAGES, started.getStringArrayExtra("urls"));

		ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, started).setup().get();
		ViewPager pager = (ViewPager) preview.findViewById(R.id.vp_image_preview);
		TextView index = (TextView) preview.findViewById(R.id.tv_image_index);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Index 1 of 2 reads 2/2: the counter is one-based over the number of URLs.
		assertEquals("2/2", index.getText().toString());

		pager.setCurrentItem(0);
		assertEquals("1/2", index.getText().toString());
		// Both pages are attached as children of the pager.
		assertEquals(2, pager.getChildCount());
	}
}
