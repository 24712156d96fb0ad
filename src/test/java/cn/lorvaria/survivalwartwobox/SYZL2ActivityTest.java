package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lorvaria.survivalwartwobox.data.NewsRaiders;

@RunWith(RobolectricTestRunner.class)
public class SYZL2ActivityTest {

	private SYZL2Activity activity;
	private ListView list;

	@Before
	public void setUp() {
		Backend.start();
		activity = Robolectric.buildActivity(SYZL2Activity.class).setup().get();
		list = activity.findViewById(R.id.listview_zhubo);
	}

	private ListAdapter rows() {
		return Lists.rows(list);
	}

	private String aid(int index) {
		return ((NewsRaiders) rows().getItem(index)).getAid();
	}

	@Test
	public void guideButtonsSwitchTheArcenumidAndRowsOpenTheGuide() {
		assertTrue(Backend.waitFor(() -> rows() != null && rows().getCount() == 3));
		assertEquals("1701", aid(0));

		ListView buttons = activity.findViewById(R.id.lift_btn);
		assertEquals(3, buttons.getAdapter().getCount());
		assertEquals("新手攻略", ((TextView) buttons.getAdapter().getView(2, null, buttons).findViewById(R.id.names)).getText().toString());
		buttons.performItemClick(buttons.getAdapter().getView(2, null, buttons), 2, 2);
		assertTrue(Backend.waitFor(() -> rows().getCount() == 3 && aid(0).equals("1721")));

		int position = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1721", detail.getStringExtra("aid"));
		assertEquals(((NewsRaiders) rows().getItem(0)).getTitle(), detail.getStringExtra("title"));

		activity.findViewById(R.id.searched).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
		assertEquals("39096", search.getStringExtra("typeid"));
		assertEquals("typeid", search.getStringExtra("type"));
	}
}
