/* Stand-in for the app's backend: one local HTTP server (reached as an HTTP proxy) that serves every host the app calls, from data.json. */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

public class StandInServer {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Pattern ARTICLE_PAGE = Pattern.compile("/a/(\\d+)\\.html");
	private static final Map<String, byte[]> uploads = new HashMap<>();
	private static HttpServer server;
	private static int port;
	private static JsonObject data;

	public static synchronized int start() {
		if (server != null) {
			return port;
		}
		data();
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", StandInServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
		// The dispatcher thread takes the daemon flag of the thread that starts the server.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		port = server.getAddress().getPort();
		return port;
	}

	public static synchronized JsonObject data() {
		if (data == null) {
			try {
				String file = System.getProperty("standin.data", "stubs/server/data.json");
				data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return data;
	}

	public static void main(String[] args) throws InterruptedException {
		System.setProperty("java.awt.headless", "true");
		System.out.println(start());
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange ex) {
		try {
			Request r = new Request(ex);
			Response resp;
			JsonObject d = data();
			synchronized (d) {
				resp = route(d, r);
			}
			ex.getResponseHeaders().set("Content-Type", resp.type);
			ex.getResponseHeaders().set("Cache-Control", "no-cache");
			boolean head = "HEAD".equals(ex.getRequestMethod());
			if (head) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(resp.body.length));
			}
			ex.sendResponseHeaders(resp.status, head || resp.body.length == 0 ? -1 : resp.body.length);
			if (!head) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(resp.body);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Response route(JsonObject d, Request r) throws IOException {
		String p = r.path.toLowerCase();
		if (p.endsWith("/index.php")) {
			String m = r.get("m").toLowerCase();
			String a = r.get("a").toLowerCase();
			switch (m) {
			case "article":
			case "wodeshijie":
				return Content.article(d, r, a);
			case "apizhushou":
				return Gifts.handle(d, r, a);
			case "android":
				return Content.apps(d, r, a);
			case "advert":
				return a.equals("config") ? Response.json(d.get("ads")) : Response.notFound();
			case "statistics":
				return a.equals("index") ? Content.adClick(d, r) : Response.notFound();
			default:
				return Response.notFound();
			}
		}
		if (p.endsWith("/api/zhushouapi.php")) {
			return Forum.handle(d, r, r.get("action").toLowerCase(), uploads);
		}
		if (p.endsWith("/member.php") && r.get("mod").equals("lostpasswd")) {
			return Users.lostPassword(d, r);
		}
		if (p.startsWith("/user/loginjsonp")) {
			return Users.login(d, r);
		}
		if (p.startsWith("/api2/reg")) {
			return Users.register(d, r);
		}
		if (p.startsWith("/api2/getuserinfo/uid/")) {
			return Users.info(d, r.path.split("/")[4]);
		}
		if (p.endsWith("/version.json")) {
			return Response.json(d.get("version"));
		}
		if (p.endsWith("/avatar.php") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif")) {
			// Every image path and avatar.php answers with a generated 80×60 solid-colour PNG
			// keyed on the path, plus the uid for avatars, where a real host sends the stored
			// picture.
			return new Response(200, "image/png", png(r.path + (p.endsWith("/avatar.php") ? r.get("uid") : "")));
		}
		if (p.endsWith(".apk")) {
			// Every .apk, .scworld, .zip and .mp4 path gets generated bytes rather than a stored
			// file, unlike a real download host, which sends the file itself. The bytes are not a
			// valid package, archive or video.
			return new Response(200, "application/vnd.android.package-archive", fileBytes(r.path));
		}
		if (p.endsWith(".scworld") || p.endsWith(".zip")) {
			return new Response(200, "application/octet-stream", fileBytes(r.path));
		}
		if (p.endsWith(".mp4")) {
			return new Response(200, "video/mp4", fileBytes(r.path));
		}
		if (p.startsWith("/v/") && p.endsWith(".html")) {
			String mp4 = "http://" + r.host + r.path.replace(".html", ".mp4");
			return Response.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>视频</title></head><body>"
					+ "<video src=\"" + mp4 + "\" controls autoplay width=\"100%\"></video></body></html>");
		}
		if (p.startsWith("/ad/") && p.endsWith(".html")) {
			return Response.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>推荐</title></head><body><h1>推荐游戏</h1>"
					+ "<p><img src=\"http://img.example" + r.path.replace(".html", ".png") + "\"></p></body></html>");
		}
		Matcher am = ARTICLE_PAGE.matcher(p);
		if (am.matches()) {
			return Content.show(d, am.group(1));
		}
		return Response.notFound();
	}

	/** A small solid-colour PNG whose colour is derived from the key. */
	static byte[] png(String key) throws IOException {
		int h = key.hashCode();
		// Each channel is 64 plus seven bits of the key's hash, so it lies between 64 and 191.
		// Different keys usually give visibly different colours.
		int rgb = (64 + (h & 0x7f)) << 16 | (64 + (h >> 8 & 0x7f)) << 8 | (64 + (h >> 16 & 0x7f));
		BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static byte[] fileBytes(String path) {
		// The length is 4096 plus the low 11 bits of the path's hash, so 4096 to 6143 bytes.
		// Seeding Random with the same hash gives one path the same bytes on every request.
		byte[] b = new byte[4096 + (path.hashCode() & 0x7ff)];
		new Random(path.hashCode()).nextBytes(b);
		return b;
	}

	/** Leading integer of a parameter ("1pageSize=5" gives 1), or the default. */
	static int leadingInt(String s, int def) {
		int i = 0;
		while (i < s.length() && Character.isDigit(s.charAt(i))) {
			i++;
		}
		return i == 0 ? def : Integer.parseInt(s.substring(0, i));
	}

	static int page(Request r) {
		return Math.max(1, leadingInt(r.get("page"), 1));
	}

	static int pageSize(Request r, int def) {
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (e.getKey().equalsIgnoreCase("pageSize")) {
				return Math.max(1, leadingInt(e.getValue(), def));
			}
		}
		return def;
	}

	/** {"next":…,"data":[the items of that page]}. */
	static JsonObject page(List<JsonObject> items, Request r, int defSize) {
		int page = page(r);
		int size = pageSize(r, defSize);
		JsonArray arr = new JsonArray();
		long from = (long) (page - 1) * size;
		for (long i = from; i < Math.min(items.size(), from + size); i++) {
			arr.add(items.get((int) i));
		}
		JsonObject o = new JsonObject();
		o.addProperty("next", from + size < items.size());
		o.add("data", arr);
		return o;
	}

	static String str(JsonObject o, String key, String def) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? def : e.getAsString();
	}

	static int num(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static JsonObject find(JsonArray arr, String key, String value) {
		for (JsonElement e : arr) {
			if (str(e.getAsJsonObject(), key, "").equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static int nextId(JsonArray arr, String key) {
		int max = 0;
		for (JsonElement e : arr) {
			max = Math.max(max, num(e.getAsJsonObject(), key));
		}
		return max + 1;
	}

	static JsonObject status(int status, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg);
		return o;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The parameters of a request: the query (absolute or relative request URI) plus any form or multipart body. */
	static class Request {
		final String path;
		final String host;
		final String rawQuery;
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		Request(HttpExchange ex) throws IOException {
			URI uri = ex.getRequestURI();
			path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
			String h = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "localhost" : h;
			rawQuery = uri.getRawQuery() == null ? "" : uri.getRawQuery();
			parseForm(rawQuery);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && type != null) {
				if (type.startsWith("multipart/form-data")) {
					Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
					if (m.find()) {
						parseMultipart(body, m.group(1));
					}
				} else if (type.startsWith("application/x-www-form-urlencoded")) {
					parseForm(new String(body, StandardCharsets.ISO_8859_1));
				}
			}
		}

		String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		private void parseForm(String q) {
			for (String pair : q.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				params.putIfAbsent(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			byte[] all = new byte[body.length + 2];
			all[0] = '\r';
			all[1] = '\n';
			System.arraycopy(body, 0, all, 2, body.length);
			byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(all, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 >= all.length || all[start] == '-' && all[start + 1] == '-') {
					break;
				}
				start += 2;
				int next = indexOf(all, delim, start);
				if (next < 0) {
					break;
				}
				int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd > 0 && headEnd < next) {
					String headers = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
					byte[] content = java.util.Arrays.copyOfRange(all, headEnd + 4, next);
					Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
					if (name.find()) {
						if (headers.contains("filename=")) {
							files.put(name.group(1), content);
						} else {
							params.putIfAbsent(name.group(1), new String(content, StandardCharsets.UTF_8));
						}
					}
				}
				pos = next;
			}
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer:
			for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) {
					if (a[i + j] != b[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		/** Percent-decoding as UTF-8; raw non-ASCII text and stray '%' pass through. */
		static String decode(String s) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
					out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
				} else if (c == '+') {
					out.write(' ');
				} else {
					int cp = s.codePointAt(i);
					byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
					out.write(b, 0, b.length);
					i += Character.charCount(cp) - 1;
				}
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	static class Response {
		final int status;
		final String type;
		final byte[] body;

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Response json(JsonElement e) {
			return new Response(200, "application/json; charset=utf-8", GSON.toJson(e == null ? JsonNull.INSTANCE : e).getBytes(StandardCharsets.UTF_8));
		}

		static Response html(String s) {
			return new Response(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Response text(String s) {
			return new Response(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Response notFound() {
			return new Response(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	static JsonPrimitive s(Object o) {
		return new JsonPrimitive(String.valueOf(o));
	}
}
