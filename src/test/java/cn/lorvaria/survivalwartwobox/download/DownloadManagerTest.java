/*
 * Runs one download through the shared DownloadManager from DownloadService, then asks new
 * DownloadManager instances on the same context about it. The entry is WAITING straight after
 * addNewDownload and SUCCESS once the callback has set result. A reopened manager must report the
 * same state and the file's real length, and removeDownload through one instance must leave
 * nothing for the next.
 */
package cn.lorvaria.survivalwartwobox.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.survivalwartwobox.Backend;
import cn.lorvaria.survivalwartwobox.ResDownloads;
import cn.lorvaria.survivalwartwobox.data.DownloadInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	private static final String TITLE = "生存战争地图 2301";

	private Context context;
	private File target;
	private ResponseInfo<File> result;

	@Before
	public void setUp() {
		Backend.start();
		ResDownloads.reset();
		context = RuntimeEnvironment.getApplication();
		target = new File(context.getExternalFilesDir(null), "Survivalcraft/2301.scworld");
	}

	@Test
	public void downloadIsWrittenRecordedFoundAfterReopeningAndRemoved() throws Exception {
		DownloadManager manager = DownloadService.getDownloadManager(context);
		manager.addNewDownload("http://files.example/res/2301.scworld", TITLE, target.getPath(), false, true,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						result = responseInfo;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure result stays null, so the waitFor below fails as well.
						throw new AssertionError(msg);
					}
				});
		// Read before any waiting, so the entry must exist as soon as addNewDownload returns.
		assertEquals(HttpHandler.State.WAITING, manager.getDownloadInfo(TITLE).getState());

		assertTrue(Backend.waitFor(() -> result != null));
		assertEquals(HttpHandler.State.SUCCESS, manager.getDownloadInfo(TITLE).getState());
		assertTrue(target.length() > 0);

		// A new instance rather than the shared one checks that the record outlives the manager
		// that made it.
		DownloadInfo reopened = new DownloadManager(context).getDownloadInfo(TITLE);
		assertEquals(HttpHandler.State.SUCCESS, reopened.getState());
		// The stored length must equal the bytes actually written to target.
		assertEquals(target.length(), reopened.getFileLength());

		new DownloadManager(context).removeDownload(reopened);
		assertNull(new DownloadManager(context).getDownloadInfo(TITLE));
	}
}
