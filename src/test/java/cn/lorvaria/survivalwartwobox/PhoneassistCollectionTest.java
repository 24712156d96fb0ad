/*
 * Robolectric tests for PhoneassistCollection, whose list of partner apps becomes visible once
 * loading finishes. Tapping a row, or the download button on a row, starts an ACTION_VIEW intent
 * for that app's link, and these tests check those links. A load that fails while offline must
 * hide the progress view and show a toast.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneassistCollectionTest {

	private PhoneassistCollection activity;
	private ListView list;

	@Before
	public void setUp() {
		Backend.start();
		activity = Robolectric.buildActivity(PhoneassistCollection.class).setup().get();
		list = (ListView) activity.findViewById(R.id.listview);
		// The list only becomes visible after the apps have loaded, so setUp waits for that before
		// any test reads the adapter.
		assertTrue(Backend.waitFor(() -> list.getVisibility() == View.VISIBLE));
	}

	private ListAdapter apps() {
		return list.getAdapter();
	}

	private View row(int position) {
		return apps().getView(position, null, list);
	}

	/**
	 * Returns and consumes the next activity start recorded by Robolectric.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listShowsPartnerAppsAndRowTapOpensItsDownload() {
		assertEquals(5, apps().getCount());
		assertEquals("生存地图大全", ((TextView) row(1).findViewById(R.id.app_list_item_name_text1)).getText().toString());

		// The adapter position adds the header count, so this taps app aid 2; the same value is
		// passed as the row id.
		int position = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://marketapi.example/index.php?m=android&a=download&aid=2&token=tk2", intent.getDataString());
	}

	@Test
	public void aFailedLoadStopsTheProgressAndSaysSo() {
		// The backend goes offline before the activity is built, so its first load fails.
		Backend.offline();
		PhoneassistCollection failed = Robolectric.buildActivity(PhoneassistCollection.class).setup().get();
		assertTrue(Backend.waitFor(() -> "请检查网络是否连接正常".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, failed.findViewById(R.id.progress_list).getVisibility());
		// Restarts the backend for later tests; setUp also restarts it.
		Backend.start();
	}

	@Test
	public void rowButtonOpensTheAppsMarketLink() {
		row(2).findViewById(R.id.download_btn_xiazai).performClick();

		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://market.example/index.php?m=android&a=download&aid=3&token=tk3", intent.getDataString());
	}

	@Test
	public void assistantRowHasItsOwnTextAndLink() {
		// Row 0 is the assistant entry, which has its own remark text and its own link instead of
		// a market download link.
		View row = row(0);
		assertEquals("海量游戏尽在其中，热门礼包想拿就拿，就是这么任性", ((TextView) row.findViewById(R.id.remark)).getText().toString());
		row.findViewById(R.id.download_btn_xiazai).performClick();

		assertEquals("http://assistant.example/", started().getDataString());
	}
}
