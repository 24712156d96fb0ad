/*
 * Tests for the new-thread page BbsFatiePage, opened for board 2 by logged-in uid 12 against
 * StandInServer. The main test writes two PNG files, registers them in a test media provider, and
 * picks them through GalleryPicPage and ImageGridPage, building each started activity by hand. It
 * then delivers the return intent to the kept controller, sends, and checks that the server stored
 * the thread with attachments identical to the files and that BbsPage lists it first. The other
 * tests cover empty fields refused on the client and a send refused by the server. setUp registers
 * the provider and copies "forum"; tearDown closes the provider and restores the copy.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.survivalwartwobox.data.BbsData;
import cn.lorvaria.survivalwartwobox.data.ImageBucket;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BbsFatiePageTest {

	private JsonObject forum;
	private ContentProviderController<MediaProvider> media;
	private ActivityController<BbsFatiePage> controller;
	private BbsFatiePage page;

	/** Robolectric's own media provider refuses a given _data column, so the images are kept here. */
	public static class MediaProvider extends ContentProvider {

		/**
		 * Holds every inserted image row in a single table, whatever URI is used.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// SQLiteDatabase.create(null) opens an in-memory database, so each provider instance,
			// and so each test, starts with no images. The columns are the MediaStore ones that
			// image() fills.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id TEXT, bucket_display_name TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The URI is ignored, so a query on any media URI reads this one table with the
			// caller's projection, selection and sort.
			return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the given URI, as a media insert would return.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public void shutdown() {
			db.close();
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type, deletion or update is kept; these return null or zero rows changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		Backend.start();
		// Registering under authority "media" routes the app's MediaStore URIs to this provider
		// instead of the built-in one.
		media = Robolectric.buildContentProvider(MediaProvider.class).create("media");
		forum = StandInServer.data().getAsJsonObject("forum").deepCopy();
		// Logs in as uid 12 before the page is built, so the page starts logged in.
		RuntimeEnvironment.getApplication().getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE).edit()
				.putInt("uid", 12).putString("userName", "player1").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbsFatiePage.class);
		intent.putExtra("fid", 2);
		// The controller is kept so that the gallery's return intent can later be delivered to
		// this same page through newIntent.
		controller = Robolectric.buildActivity(BbsFatiePage.class, intent).setup();
		page = controller.get();
	}

	@After
	public void tearDown() {
		media.shutdown();
		StandInServer.data().add("forum", forum);
	}

	private static File image(String dir, String name, int color) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
		// Creates the album directory under external storage before the file is written.
		file.getParentFile().mkdirs();
		// A 4 x 4 bitmap filled with one colour. Different colours give different PNG bytes, so
		// the later attachment checks can tell the two files apart.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		// The bucket id comes from dir.hashCode(), so both files in "DCIM/Camera" share one
		// bucket, and the gallery shows one album holding two images.
		values.put(MediaStore.Images.Media.BUCKET_ID, dir.hashCode());
		// The album name is the last path segment: "DCIM/Camera" gives "Camera".
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.substring(dir.lastIndexOf('/') + 1));
		// A null result would mean the insert did not reach the registered provider.
		assertNotNull(RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
		return file;
	}

	private static JsonObject thread(String subject) {
		// Finds a thread by exact subject, or returns null; the refusal test uses the null to show
		// nothing was stored.
		for (JsonElement e : StandInServer.data().getAsJsonObject("forum").getAsJsonArray("threads")) {
			if (e.getAsJsonObject().get("subject").getAsString().equals(subject)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Returns the imageids of the first post in the array with this tid, taken as the thread's
	 * opening post.
	 */
	private static JsonArray imageIdsOfFirstPost(int tid) {
		for (JsonElement e : StandInServer.data().getAsJsonObject("forum").getAsJsonArray("posts")) {
			if (e.getAsJsonObject().get("tid").getAsInt() == tid) {
				return e.getAsJsonObject().getAsJsonArray("imageids");
			}
		}
		return null;
	}

	private static byte[] attachment(String id) throws IOException {
		// URL.openStream uses the http.proxyHost and http.proxyPort properties, so this request
		// also goes to StandInServer, which returns the stored attachment bytes.
		try (InputStream in = new URL("http://bbs.example/api/zhushouapi.php?action=attachment&aid=" + id).openStream()) {
			return in.readAllBytes();
		}
	}

	private static void click(GridView grid, int pos) {
		// Builds a row view for the position so the grid's item-click listener receives a real
		// view.
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, grid.getAdapter().getItemId(pos));
	}

	@Test
	public void newThreadWithEmojiAndPicturesShowsInTheBoard() throws IOException {
		File red = image("DCIM/Camera", "red.png", Color.RED);
		File blue = image("DCIM/Camera", "blue.png", Color.BLUE);

		GridView emoji = page.findViewById(R.id.gv_fatie_emoji);
		// The emoji grid is filled from the server, so this waits for its three entries.
		assertTrue(Backend.waitFor(() -> emoji.getAdapter().getCount() == 3));
		EditText message = page.findViewById(R.id.et_fatie_message);
		message.setText("我的新家");
		// With the caret moved to the end, the emoji is appended: "我的新家" becomes "我的新家[微笑]".
		message.setSelection(message.length());
		click(emoji, 0);
		assertEquals("我的新家[微笑]", message.getText().toString());

		page.findViewById(R.id.btn_fatie_image).performClick();
		// Robolectric only records started activities. The test takes the intent and builds the
		// gallery itself, and does the same for each later step.
		Intent toGallery = shadowOf(page).getNextStartedActivity();
		GalleryPicPage gallery = Robolectric.buildActivity(GalleryPicPage.class, toGallery).setup().get();
		GridView albums = gallery.findViewById(R.id.gridview);
		assertEquals(1, albums.getAdapter().getCount());
		assertEquals("Camera", ((ImageBucket) albums.getAdapter().getItem(0)).bucketName);
		assertEquals("2", ((TextView) albums.getAdapter().getView(0, null, albums).findViewById(R.id.tv_bucket_count)).getText().toString());
		click(albums, 0);

		Intent toGrid = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ImageGridPage.class.getName(), toGrid.getComponent().getClassName());
		ImageGridPage grid = Robolectric.buildActivity(ImageGridPage.class, toGrid).setup().get();
		GridView images = grid.findViewById(R.id.gridview_images);
		assertEquals(2, images.getAdapter().getCount());
		click(images, 0);
		click(images, 1);
		grid.findViewById(R.id.btn_finish).performClick();

		// The finish button starts BbsFatiePage again. The mask checks that both CLEAR_TOP and
		// SINGLE_TOP are set, whatever other flags the intent carries.
		Intent back = shadowOf(grid).getNextStartedActivity();
		assertEquals(BbsFatiePage.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				back.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		// newIntent hands the picked paths to the existing page instance, as SINGLE_TOP would, so
		// the text and subject typed earlier are kept.
		controller.newIntent(back);
		ArrayList<String> paths = new ArrayList<String>();
		GridView chosen = page.findViewById(R.id.gv_fatie_images);
		for (int i = 0; i < chosen.getAdapter().getCount(); i++) {
			paths.add((String) chosen.getAdapter().getItem(i));
		}
		assertEquals(2, paths.size());
		// Only membership is checked, since the chosen grid's order is not asserted.
		assertTrue(paths.contains(red.getAbsolutePath()) && paths.contains(blue.getAbsolutePath()));

		((EditText) page.findViewById(R.id.et_fatie_subject)).setText("我的新家落成");
		page.findViewById(R.id.btn_fatie_send).performClick();
		// The page finishes once the server accepts the thread, so finishing marks success.
		assertTrue(Backend.waitFor(() -> page.isFinishing()));
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());

		JsonObject thread = thread("我的新家落成");
		assertNotNull(thread);
		JsonArray ids = imageIdsOfFirstPost(thread.get("tid").getAsInt());
		assertEquals(2, ids.size());
		// Attachment ids are compared in the chosen grid's order, so this also checks that uploads
		// keep that order.
		assertArrayEquals(Files.readAllBytes(new File(paths.get(0)).toPath()), attachment(ids.get(0).getAsString()));
		assertArrayEquals(Files.readAllBytes(new File(paths.get(1)).toPath()), attachment(ids.get(1).getAsString()));

		Intent toBoard = new Intent(RuntimeEnvironment.getApplication(), BbsPage.class);
		toBoard.putExtra("fid", 2);
		BbsPage board = Robolectric.buildActivity(BbsPage.class, toBoard).setup().get();
		DropDownListView list = board.findViewById(R.id.bbs_listview);
		// The list counts as loaded once its adapter holds rows beyond its header and footer
		// views.
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
		BbsData first = (BbsData) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("我的新家落成", first.getSubject());
		assertEquals("player1", first.getAuthor());
	}

	@Test
	public void emptySubjectOrMessageIsRefused() {
		// Kept to show that neither refused send adds a thread on the server.
		int threads = StandInServer.data().getAsJsonObject("forum").getAsJsonArray("threads").size();
		((EditText) page.findViewById(R.id.et_fatie_message)).setText("内容");
		page.findViewById(R.id.btn_fatie_send).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) page.findViewById(R.id.et_fatie_subject)).setText("标题");
		((EditText) page.findViewById(R.id.et_fatie_message)).setText(" ");
		page.findViewById(R.id.btn_fatie_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// After a client-side refusal the send button stays enabled so the user can try again.
		assertTrue(page.findViewById(R.id.btn_fatie_send).isEnabled());
		assertEquals(threads, StandInServer.data().getAsJsonObject("forum").getAsJsonArray("threads").size());
	}

	@Test
	public void serverRefusalKeepsThePageOpen() {
		// StandInServer refuses uid 99 with the "请先登录" message, which exercises the path where the
		// server itself rejects the post.
		RuntimeEnvironment.getApplication().getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE).edit()
				.putInt("uid", 99).commit();
		((EditText) page.findViewById(R.id.et_fatie_subject)).setText("标题");
		((EditText) page.findViewById(R.id.et_fatie_message)).setText("内容");
		page.findViewById(R.id.btn_fatie_send).performClick();
		// The refusal arrives asynchronously, so the test polls for the toast text rather than
		// asserting at once.
		assertTrue(Backend.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(page.findViewById(R.id.btn_fatie_send).isEnabled());
		assertFalse(page.isFinishing());
		assertNull(thread("标题"));
	}
}
