package cn.lorvaria.survivalwartwobox;

import static cn.lorvaria.survivalwartwobox.NewsListPageTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.survivalwartwobox.view.DropDownListView;

@RunWith(RobolectricTestRunner.class)
public class NewsListPageArcTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void listsTheArticlesOfTheArcenumid() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListPageArc.class);
		intent.putExtra("typeid", 6807);
		intent.putExtra("title", "家具制作");
		NewsListPageArc activity = Robolectric.buildActivity(NewsListPageArc.class, intent).setup().get();
		DropDownListView listView = (DropDownListView) activity.findViewById(R.id.listview);

		assertTrue(Backend.waitFor(() -> rows(listView).size() == 3));
		assertEquals("桌子制作", rows(listView).get(0).getTitle());
		assertEquals("家具制作", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_list).getVisibility());
	}
}
