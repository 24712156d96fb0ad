/*
 * Drives AllVideo under Robolectric against a local Backend. setUp starts the backend and launches
 * the activity with typeid, type and title extras. The tests wait with Backend.waitFor for the
 * asynchronous loads and click entries in the lift_btn category list. They then check the aid of
 * each NewsRaiders row in listview_zhubo, which activities are started, and whether the no-result
 * layout is shown. The second test edits the shared StandInServer data and restores it in finally.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AllVideoTest {

	private AllVideo activity;
	private ListView list;

	@Before
	public void setUp() {
		Backend.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllVideo.class);
		intent.putExtra("typeid", 39095);
		intent.putExtra("type", "typeid");
		intent.putExtra("title", "综合视频");
		activity = Robolectric.buildActivity(AllVideo.class, intent).setup().get();
		list = activity.findViewById(R.id.listview_zhubo);
	}

	/**
	 * Can return null before the first load, which is why the first wait checks for null.
	 */
	private ListAdapter rows() {
		return Lists.rows(list);
	}

	private String aid(int index) {
		return ((NewsRaiders) rows().getItem(index)).getAid();
	}

	@Test
	public void videoCategoryButtonsReloadTheListAndRowsOpenTheVideoArticle() {
		// Loading is asynchronous, so the test polls until three rows arrive instead of asserting
		// right after setup.
		assertTrue(Backend.waitFor(() -> rows() != null && rows().getCount() == 3));
		assertEquals("1501", aid(0));
		// Waits for the image loader to fill a row icon; either drawable type counts as loaded.
		assertTrue(Backend.waitFor(() -> {
			ImageView icon = list.findViewById(R.id.iv_icon);
			return icon != null && (icon.getDrawable() instanceof TransitionDrawable || icon.getDrawable() instanceof GlideDrawable);
		}));

		ListView buttons = activity.findViewById(R.id.lift_btn);
		String[] names = {"最新视频", "玩家解说", "生存实况", "制作教学"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) buttons.getAdapter().getView(i, null, buttons).findViewById(R.id.names)).getText().toString());
		}
		// Both lists have three rows, so the wait also checks that the first aid changed to the
		// fourth category's data.
		buttons.performItemClick(buttons.getAdapter().getView(3, null, buttons), 3, 3);
		assertTrue(Backend.waitFor(() -> rows().getCount() == 3 && aid(0).equals("1531")));

		// Header views count as adapter positions, so the second data row sits at headers + 1, and
		// the started intent must match row 1 of the data adapter.
		int position = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1532", detail.getStringExtra("aid"));
		assertEquals(((NewsRaiders) rows().getItem(1)).getTitle(), detail.getStringExtra("title"));
		assertEquals("http://img.example/litpic/1532.jpg", detail.getStringExtra("litpic"));

		// The search page must receive the category typeid as a string extra.
		activity.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
		assertEquals("39096", search.getStringExtra("typeid"));
	}

	/** The first category has 12 rows here; the next one fails (no network) while the list is scrolled, and the one after loads. */
	@Test
	public void aFailedCategoryThenALoadedOneShowsOnlyTheLoadedList() {
		// The shared server data is edited under its own lock, and the saved entry is put back in
		// finally so that other tests see the original category.
		JsonObject categories = StandInServer.data().getAsJsonObject("categories");
		JsonElement saved = categories.get("39095");
		JsonArray twelve = new JsonArray();
		// Twelve entries cycle over three ids: 1501, 1502, 1503, 1501, and so on.
		for (int i = 0; i < 12; i++) {
			twelve.add(1501 + i % 3);
		}
		try {
			synchronized (StandInServer.data()) {
				categories.add("39095", twelve);
			}
			ListView buttons = activity.findViewById(R.id.lift_btn);
			buttons.performItemClick(buttons.getAdapter().getView(0, null, buttons), 0, 0);
			assertTrue(Backend.waitFor(() -> rows() != null && rows().getCount() == 12));
			View none = activity.findViewById(R.id.news_none_result_layout_zhubo);
			// Going offline before the next click makes that category's load fail.
			Backend.offline();
			buttons.performItemClick(buttons.getAdapter().getView(1, null, buttons), 1, 1);
			// Scrolling while the request is pending checks that a failure during a scroll still
			// shows the no-result layout.
			list.scrollListBy(300);
			assertTrue(Backend.waitFor(() -> none.getVisibility() == View.VISIBLE));
			Backend.start();
			// With the backend back, the third category must replace the failed state with three
			// rows starting at aid 1521 and hide the no-result layout.
			buttons.performItemClick(buttons.getAdapter().getView(2, null, buttons), 2, 2);
			assertTrue(Backend.waitFor(() -> rows().getCount() == 3 && aid(0).equals("1521")));
			assertEquals(View.GONE, none.getVisibility());
		} finally {
			synchronized (StandInServer.data()) {
				categories.add("39095", saved);
			}
			// Restarts the backend even if an assertion failed while it was offline.
			Backend.start();
		}
	}
}
