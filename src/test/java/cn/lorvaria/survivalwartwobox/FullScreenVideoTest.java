package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	private static NewsDetailActivity openVideoArticle(String aid) {
		NewsDetailActivity article = NewsDetailActivityTest.open(aid, "视频");
		// The full-screen button is shown only after the article's content has loaded, so its
		// visibility is the signal that the article is ready.
		assertTrue(Backend.waitFor(() -> article.findViewById(R.id.fullscreen_btn).getVisibility() == View.VISIBLE));
		return article;
	}

	@Test
	public void oneVideoPlaysFullScreen() {
		NewsDetailActivity article = openVideoArticle("1501");
		article.findViewById(R.id.fullscreen_btn).performClick();
		Intent started = shadowOf(article).getNextStartedActivity();
		assertEquals(FullScreenVideo.class.getName(), started.getComponent().getClassName());
		assertEquals("http://video.example/v/1501.html", started.getStringExtra("url"));

		FullScreenVideo video = Robolectric.buildActivity(FullScreenVideo.class, started).setup().get();
		// The player must load the address from the "url" extra into its WebView.
		assertEquals("http://video.example/v/1501.html", shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void severalVideosAreListedAndATapPlaysThatOne() {
		JsonArray videos = null;
		// Finds article 1502 in the server's shared article list so a second video can be added to
		// its videos array in place.
		for (JsonElement e : StandInServer.data().getAsJsonArray("articles")) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("aid").getAsString().equals("1502")) {
				videos = a.getAsJsonArray("videos");
			}
		}
		// With this addition article 1502 has two videos, which makes the button open the video
		// list instead of the player.
		videos.add("http://video.example/v/1502_2.html");
		try {
			NewsDetailActivity article = openVideoArticle("1502");
			article.findViewById(R.id.fullscreen_btn).performClick();
			Intent started = shadowOf(article).getNextStartedActivity();
			assertEquals(VidoListActivity.class.getName(), started.getComponent().getClassName());

			VidoListActivity list = Robolectric.buildActivity(VidoListActivity.class, started).setup().get();
			ListView listView = (ListView) list.findViewById(R.id.list);
			assertEquals(2, listView.getAdapter().getCount());
			View second = listView.getAdapter().getView(1, null, listView);
			// Rows are named by their position counted from 1, so the row at index 1 reads "视频 2".
			assertEquals("视频 2", ((TextView) second.findViewById(R.id.tv_video_name)).getText().toString());

			listView.performItemClick(second, 1, 1);
			Intent play = shadowOf(list).getNextStartedActivity();
			assertEquals(FullScreenVideo.class.getName(), play.getComponent().getClassName());
			assertEquals("http://video.example/v/1502_2.html", play.getStringExtra("url"));
		} finally {
			// Index 1 is the entry added above; removing it returns the shared data to one video
			// for the other tests.
			videos.remove(1);
		}
	}
}
