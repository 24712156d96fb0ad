/*
 * Stand-in for xUtils 2 HttpUtils: download(...) fetches a URL through HttpURLConnection (so the JVM's
 * http.proxyHost/http.proxyPort apply) on a background thread and writes it to the target file.
 * autoResume: an existing partial target is continued with a Range request (when the server answers 206).
 * autoRename: once complete, the file takes the name from the server's Content-Disposition, if given.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

	private static final Pattern FILE_NAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		DownloadHandler handler = new DownloadHandler(url, target, autoResume, autoRename, callBack);
		// Each download gets its own new daemon thread here, while xUtils 2 runs its downloads on
		// a shared thread pool.
		Thread thread = new Thread(handler, "HttpUtils-download");
		thread.setDaemon(true);
		thread.start();
		return handler;
	}

	private static class DownloadHandler extends HttpHandler<File> implements Runnable {

		private static final long LOADING_INTERVAL_MS = 200;

		private final String url;
		private final File target;
		private final boolean autoResume;
		private final boolean autoRename;

		DownloadHandler(String url, String target, boolean autoResume, boolean autoRename,
				RequestCallBack<File> callBack) {
			super(callBack);
			this.url = url;
			this.target = new File(target);
			this.autoResume = autoResume;
			this.autoRename = autoRename;
		}

		@Override
		public void run() {
			publishStart();
			HttpURLConnection conn = null;
			try {
				File parent = target.getAbsoluteFile().getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				long existing = autoResume && target.isFile() ? target.length() : 0;
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (existing > 0) {
					conn.setRequestProperty("Range", "bytes=" + existing + "-");
				}
				int code = conn.getResponseCode();
				if (code >= 300) {
					String message = conn.getResponseMessage();
					publishFailure(new HttpException(message), code + " " + message);
					return;
				}
				boolean append = code == HttpURLConnection.HTTP_PARTIAL;
				long current = append ? existing : 0;
				long length = conn.getContentLengthLong();
				long total = length < 0 ? -1 : length + current;
				byte[] buffer = new byte[8192];
				long lastReport = 0;
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target, append)) {
					int n;
					while ((n = in.read(buffer)) != -1) {
						if (isCancelled()) {
							return;
						}
						out.write(buffer, 0, n);
						current += n;
						long now = System.currentTimeMillis();
						if (now - lastReport >= LOADING_INTERVAL_MS) {
							lastReport = now;
							publishLoading(total, current);
						}
					}
				}
				if (isCancelled()) {
					return;
				}
				publishLoading(total < 0 ? current : total, current);
				String name = autoRename ? fileName(conn.getHeaderField("Content-Disposition")) : null;
				if (name != null) {
					File renamed = new File(target.getAbsoluteFile().getParentFile(), name);
					if (!renamed.equals(target.getAbsoluteFile())) {
						target.renameTo(renamed);
					}
				}
				publishSuccess();
			} catch (IOException e) {
				if (!isCancelled()) {
					publishFailure(new HttpException(e), String.valueOf(e.getMessage()));
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private static String fileName(String disposition) {
			if (disposition == null) {
				return null;
			}
			Matcher m = FILE_NAME.matcher(disposition);
			if (!m.find()) {
				return null;
			}
			String name = m.group(1).trim();
			name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
			return name.isEmpty() ? null : name;
		}
	}
}
