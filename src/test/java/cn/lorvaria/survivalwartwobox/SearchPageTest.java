/*
 * Drives SearchPage through Robolectric. Each test builds the activity from an intent carrying a
 * typeid (Integer or String) and a type. It then types a keyword, clicks the search button and
 * waits until the progress view is gone before checking the list. Row titles are read by building
 * adapter views obtained through Lists.rows. A tapped result is checked through the extras of the
 * next started activity.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	/**
	 * The typeid extra is put with its runtime type, so an Integer arrives as an int extra and any
	 * other value is cast to String, which throws ClassCastException for a non-String. setup()
	 * takes the activity through create, start and resume before it is returned.
	 */
	private static SearchPage open(Object typeid, String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPage.class);
		if (typeid instanceof Integer) {
			intent.putExtra("typeid", (Integer) typeid);
		} else {
			intent.putExtra("typeid", (String) typeid);
		}
		intent.putExtra("type", type);
		return Robolectric.buildActivity(SearchPage.class, intent).setup().get();
	}

	/** Types the keyword, taps 搜索 and waits for the answer; returns the list. */
	private static ListView search(SearchPage page, String keyword) {
		((EditText) page.findViewById(R.id.et_search)).setText(keyword);
		page.findViewById(R.id.btn_search).performClick();
		ListView list = page.findViewById(R.id.listview);
		// The answer arrives asynchronously, so the progress view going GONE marks it as handled.
		// waitFor returning false fails the test here instead of handing back a list that is still
		// loading.
		assertTrue(Backend.waitFor(() -> page.findViewById(R.id.progress_list).getVisibility() == View.GONE));
		return list;
	}

	private static ListAdapter rows(ListView list) {
		return Lists.rows(list);
	}

	/**
	 * Builds a fresh row with no recycled view, so the title comes from the adapter's current data
	 * rather than from whatever the list has laid out.
	 */
	private static String title(ListView list, int row) {
		View view = rows(list).getView(row, null, list);
		return ((TextView) view.findViewById(R.id.tv_newsraiders_title)).getText().toString();
	}

	@Test
	public void keywordListsMatchesAndAResultOpensTheArticle() {
		SearchPage page = open(30485, "typeid");
		ListView list = search(page, "僵尸");
		assertEquals(View.VISIBLE, list.getVisibility());
		ListAdapter adapter = rows(list);
		assertEquals(1, adapter.getCount());
		assertEquals("搜索：僵尸怎么打", title(list, 0));

		// performItemClick with the adapter's own view and id reaches the list's item click
		// listener as a tap would. The started intent is then taken from the shadow to read its
		// aid, title and litpic extras.
		list.performItemClick(adapter.getView(0, null, list), 0, adapter.getItemId(0));
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1801", detail.getStringExtra("aid"));
		assertEquals("搜索：僵尸怎么打", detail.getStringExtra("title"));
		assertEquals("http://img.example/litpic/1801.jpg", detail.getStringExtra("litpic"));
	}

	@Test
	public void stringTypeidAndArcenumidSearchTheirCategory() {
		// Two kinds of category are covered: a String typeid under type "typeid", and an int id
		// under type "arcenumid". Each finds exactly one result of its own.
		ListView list = search(open("39096", "typeid"), "生物");
		assertEquals(1, rows(list).getCount());
		assertEquals("百科：生物大全", title(list, 0));

		list = search(open(6807, "arcenumid"), "桌子");
		assertEquals(1, rows(list).getCount());
		assertEquals("桌子制作", title(list, 0));
	}

	@Test
	public void emptyKeywordIsRefused() {
		SearchPage page = open(30485, "typeid");
		((EditText) page.findViewById(R.id.et_search)).setText("  ");
		page.findViewById(R.id.btn_search).performClick();
		// A keyword of only spaces counts as empty: the page answers with a toast, never shows the
		// progress view and leaves the list with no adapter at all.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.findViewById(R.id.progress_list).getVisibility());
		assertNull(((ListView) page.findViewById(R.id.listview)).getAdapter());
	}

	@Test
	public void noMatchShowsTheNoResultText() {
		SearchPage page = open(30485, "typeid");
		ListView list = search(page, "不存在的词");
		// An empty answer still sets an adapter, with zero rows, but hides the list itself and
		// shows the no-result text in its place.
		assertEquals(0, rows(list).getCount());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_noresult).getVisibility());
	}
}
