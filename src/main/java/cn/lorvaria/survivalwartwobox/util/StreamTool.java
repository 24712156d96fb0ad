/*
 * Reads an input stream to its end into one byte array, 1 KB at a time, then closes the stream it
 * was given.
 */
package cn.lorvaria.survivalwartwobox.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取输入流
 */
public class StreamTool {

	public static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		// The stream is closed here after a full read, so callers must not use it again.
		inStream.close();
		return outStream.toByteArray();
	}
}
