/*
 * Drives the PNG resource list fragment inside a bare FragmentActivity, finds the row titled
 * KNIGHT and clicks its download button to follow the button's label through each state. setUp
 * starts Backend, resets ResDownloads, attaches the fragment with a typeid argument and waits
 * until the KNIGHT row has been laid out, so every test can call row(KNIGHT) and button() without
 * a null check. The first test runs a full download and then taps open with no game installed; the
 * second cancels while loading and checks that the download manager keeps no entry.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.survivalwartwobox.Backend;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.ResDownloads;
import cn.lorvaria.survivalwartwobox.SlowSource;
import cn.lorvaria.survivalwartwobox.download.DownloadService;
import cn.lorvaria.survivalwartwobox.fragment.ResManageFragmentPng;

@RunWith(RobolectricTestRunner.class)
public class ResManagerPngAdapterTest {

	private static final String KNIGHT = "皮肤：骑士";

	private FragmentActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		Backend.start();
		ResDownloads.reset();
		ResManageFragmentPng fragment = new ResManageFragmentPng();
		Bundle args = new Bundle();
		args.putInt("typeid", 35252);
		fragment.setArguments(args);
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Running the commit at once is what makes fragment.getView() non-null on the next line.
		activity.getSupportFragmentManager().executePendingTransactions();
		list = (ListView) fragment.getView().findViewById(R.id.listview_raiders);
		assertTrue(Backend.waitFor(() -> row(KNIGHT) != null));
	}

	/**
	 * Looks only at the ListView children that are currently laid out, not at the adapter, so a
	 * row scrolled out of view gives null; the title must match exactly.
	 */
	private View row(String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.app_list_item_name_text1);
			if (name != null && title.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private Button button() {
		return (Button) row(KNIGHT).findViewById(R.id.download_btn_xiazai);
	}

	@Test
	public void rowDownloadsSkinPngAndSaysWhenTheGameIsMissing() {
		assertEquals("作者：皮肤组", ((TextView) row(KNIGHT).findViewById(R.id.writer)).getText().toString());
		button().performClick();
		// The label turning to "打开" marks the end of the download, and only then is the file under
		// ResDownloads.folder() checked.
		assertTrue(Backend.waitFor(() -> "打开".equals(button().getText().toString())));
		assertTrue(new File(ResDownloads.folder(), "2351.png").length() > 0);

		button().performClick();
		// With the game missing, the second click only shows this toast and starts no activity.
		assertEquals("生存战争没有安装，请先去应用市场下载安装", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cancelWhileLoadingDropsTheDownload() throws IOException {
		try (SlowSource source = new SlowSource()) {
			// The SlowSource stays open across both clicks, so the second click lands while the
			// label still reads "取消".
			button().performClick();
			assertTrue(Backend.waitFor(() -> "取消".equals(button().getText().toString())));

			button().performClick();
			source.release();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("下载", button().getText().toString());
			assertNull(DownloadService.getDownloadManager(activity).getDownloadInfo(KNIGHT));
		}
	}
}
