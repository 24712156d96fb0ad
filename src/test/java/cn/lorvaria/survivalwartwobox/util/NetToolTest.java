/*
 * Posts two small files to an upload URL with NetTool.sendPost, passing null as the second
 * argument, then fetches the attachment named by the returned id and compares its bytes. Each
 * entry of the file list holds the form field name, file name, content type and local path, in
 * that order. The fetched bytes must equal the second file's {4, 5, 6, 7}, so the later part of
 * the multipart body has to arrive intact.
 */
package cn.lorvaria.survivalwartwobox.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.survivalwartwobox.Backend;

@RunWith(RobolectricTestRunner.class)
public class NetToolTest {

	@Test
	public void everyFileOfAPostReachesTheServer() throws Exception {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		File first = new File(app.getCacheDir(), "first.png");
		File second = new File(app.getCacheDir(), "second.png");
		Files.write(first.toPath(), new byte[] { 1, 2, 3 });
		Files.write(second.toPath(), new byte[] { 4, 5, 6, 7 });
		List<String[]> files = Arrays.asList(new String[] { "photo", "first.png", "image/pjpeg", first.getPath() },
				new String[] { "Filedata", "second.png", "image/pjpeg", second.getPath() });

		byte[] id = NetTool.sendPost("http://bbs.apphost.example/api/zhushouapi.php?action=imgupload", null, files, app);
		assertNotNull(id);
		// The returned id bytes are turned into a String with the platform charset and used as the
		// aid query value.
		try (InputStream in = new URL("http://bbs.apphost.example/api/zhushouapi.php?action=attachment&aid=" + new String(id)).openStream()) {
			assertArrayEquals(new byte[] { 4, 5, 6, 7 }, in.readAllBytes());
		}
	}
}
