/* Stand-in for the app's backend: the forum API (api/zhushouapi.php?action=…), kept in data.forum, with uploaded images in memory. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Request;
import server.StandInServer.Response;

class Forum {

	static Response handle(JsonObject d, Request r, String action, Map<String, byte[]> uploads) throws IOException {
		JsonObject f = d.getAsJsonObject("forum");
		switch (action) {
		case "list":
			return list(f, r);
		case "showforum":
			return showForum(f, r);
		case "favorite":
			return favorite(d, f, r);
		case "viewthread":
			return viewThread(f, r);
		case "commentlist":
			return commentList(f, r);
		case "reply":
			return reply(d, f, r);
		case "deletecomment":
			return deleteComment(f, r);
		case "post":
			return post(d, f, r);
		case "emoji":
			JsonObject o = new JsonObject();
			o.add("data", d.getAsJsonArray("emoji"));
			return Response.json(o);
		case "imgupload":
			return upload(f, r, uploads);
		case "attachment":
			return attachment(f, r.get("aid"), uploads);
		default:
			return Response.notFound();
		}
	}

	private static JsonArray threads(JsonObject f) {
		return f.getAsJsonArray("threads");
	}

	private static JsonArray posts(JsonObject f) {
		return f.getAsJsonArray("posts");
	}

	private static List<JsonObject> postsOf(JsonObject f, String tid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : posts(f)) {
			if (StandInServer.str(e.getAsJsonObject(), "tid", "").equals(tid)) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	private static String icon(JsonObject o) {
		return "http://img.example/avatar/" + StandInServer.str(o, "authorid", "0") + ".png";
	}

	private static String replies(JsonObject f, String tid) {
		return String.valueOf(Math.max(0, postsOf(f, tid).size() - 1));
	}

	private static Response list(JsonObject f, Request r) {
		List<JsonObject> items = new ArrayList<>();
		JsonArray threads = threads(f);
		for (int i = threads.size() - 1; i >= 0; i--) {
			JsonObject t = threads.get(i).getAsJsonObject();
			if (r.params.containsKey("fid") && !StandInServer.str(t, "fid", "").equals(r.get("fid"))) {
				continue;
			}
			String tid = StandInServer.str(t, "tid", "");
			JsonObject o = new JsonObject();
			o.addProperty("tid", tid);
			o.addProperty("subject", StandInServer.str(t, "subject", ""));
			o.addProperty("dateline", StandInServer.str(t, "dateline", ""));
			o.addProperty("author", StandInServer.str(t, "author", ""));
			o.addProperty("authoricon", icon(t));
			o.addProperty("views", StandInServer.str(t, "views", "0"));
			o.addProperty("replies", replies(f, tid));
			items.add(o);
		}
		return Response.json(StandInServer.page(items, r, 20));
	}

	private static Response showForum(JsonObject f, Request r) {
		JsonObject b = StandInServer.find(f.getAsJsonArray("boards"), "fid", r.get("fid"));
		if (b == null) {
			return Response.notFound();
		}
		String today = StandInServer.now().substring(0, 10);
		int threads = 0;
		int todayPosts = 0;
		for (JsonElement e : threads(f)) {
			JsonObject t = e.getAsJsonObject();
			if (StandInServer.str(t, "fid", "").equals(r.get("fid"))) {
				threads++;
				for (JsonObject p : postsOf(f, StandInServer.str(t, "tid", ""))) {
					if (StandInServer.str(p, "dateline", "").startsWith(today)) {
						todayPosts++;
					}
				}
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("name", StandInServer.str(b, "name", ""));
		o.addProperty("threads", String.valueOf(threads));
		o.addProperty("todayposts", String.valueOf(todayPosts));
		o.addProperty("favtimes", StandInServer.str(b, "favtimes", "0"));
		o.addProperty("icon", StandInServer.str(b, "icon", ""));
		o.addProperty("isfavorite", isFavorite(b, r.get("uid")) >= 0 ? "1" : "0");
		return Response.json(o);
	}

	private static int isFavorite(JsonObject b, String uid) {
		JsonArray favs = b.getAsJsonArray("favorites");
		for (int i = 0; i < favs.size(); i++) {
			if (favs.get(i).getAsString().equals(uid)) {
				return i;
			}
		}
		return -1;
	}

	/** status 1 follows (answers 2), -1 unfollows (answers -2). */
	private static Response favorite(JsonObject d, JsonObject f, Request r) {
		JsonObject b = StandInServer.find(f.getAsJsonArray("boards"), "fid", r.get("id"));
		String uid = r.get("uid");
		if (b == null) {
			return Response.json(StandInServer.status(0, "版块不存在"));
		}
		if (StandInServer.find(d.getAsJsonArray("users"), "uid", uid) == null) {
			return Response.json(StandInServer.status(0, "请先登录"));
		}
		int at = isFavorite(b, uid);
		if (r.get("status").equals("1")) {
			if (at < 0) {
				b.getAsJsonArray("favorites").add(Integer.parseInt(uid));
				b.addProperty("favtimes", StandInServer.num(b, "favtimes") + 1);
			}
			return Response.json(StandInServer.status(2, "关注成功"));
		}
		if (r.get("status").equals("-1")) {
			if (at >= 0) {
				b.getAsJsonArray("favorites").remove(at);
				b.addProperty("favtimes", Math.max(0, StandInServer.num(b, "favtimes") - 1));
			}
			return Response.json(StandInServer.status(-2, "已取消关注"));
		}
		return Response.json(StandInServer.status(0, "参数错误"));
	}

	private static Response viewThread(JsonObject f, Request r) {
		JsonObject t = StandInServer.find(threads(f), "tid", r.get("tid"));
		if (t == null) {
			return Response.notFound();
		}
		t.addProperty("views", StandInServer.num(t, "views") + 1);
		String tid = r.get("tid");
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject p : postsOf(f, tid)) {
			JsonObject o = new JsonObject();
			o.addProperty("pid", StandInServer.str(p, "pid", ""));
			o.addProperty("tid", tid);
			o.addProperty("first", StandInServer.str(p, "first", "0"));
			o.addProperty("subject", StandInServer.str(t, "subject", ""));
			o.addProperty("dateline", StandInServer.str(p, "dateline", ""));
			o.addProperty("author", StandInServer.str(p, "author", ""));
			o.addProperty("authoricon", icon(p));
			o.addProperty("views", StandInServer.str(t, "views", "0"));
			o.addProperty("replies", replies(f, tid));
			o.addProperty("message", StandInServer.str(p, "message", ""));
			JsonArray ids = new JsonArray();
			if (p.has("imageids")) {
				for (JsonElement id : p.getAsJsonArray("imageids")) {
					ids.add(id.getAsString());
				}
			}
			o.add("imageids", ids);
			items.add(o);
		}
		return Response.json(StandInServer.page(items, r, 20));
	}

	private static Response commentList(JsonObject f, Request r) {
		JsonObject p = StandInServer.find(posts(f), "pid", r.get("pid"));
		if (p == null) {
			return Response.notFound();
		}
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement e : f.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject();
			if (StandInServer.str(c, "pid", "").equals(r.get("pid"))) {
				JsonObject o = new JsonObject();
				o.addProperty("id", StandInServer.str(c, "id", ""));
				o.addProperty("author", StandInServer.str(c, "author", ""));
				o.addProperty("datelinename", StandInServer.str(c, "dateline", ""));
				o.addProperty("comment", StandInServer.str(c, "comment", ""));
				items.add(o);
			}
		}
		JsonObject post = new JsonObject();
		post.addProperty("pid", StandInServer.str(p, "pid", ""));
		post.addProperty("tid", StandInServer.str(p, "tid", ""));
		post.addProperty("author", StandInServer.str(p, "author", ""));
		post.addProperty("authorid", StandInServer.str(p, "authorid", "0"));
		post.addProperty("datelinename", StandInServer.str(p, "dateline", ""));
		post.addProperty("message", StandInServer.str(p, "message", ""));
		post.addProperty("authoricon", icon(p));
		JsonObject o = StandInServer.page(items, r, 20);
		o.add("post", post);
		return Response.json(o);
	}

	/** With a pid: a comment on that post (shown by commentlist). Without: a new post in the thread. */
	private static Response reply(JsonObject d, JsonObject f, Request r) {
		JsonObject u = StandInServer.find(d.getAsJsonArray("users"), "uid", r.get("uid"));
		if (u == null) {
			return Response.json(StandInServer.status(0, "请先登录"));
		}
		if (r.get("message").trim().isEmpty()) {
			return Response.json(StandInServer.status(0, "内容不能为空"));
		}
		if (StandInServer.leadingInt(r.get("pid"), 0) > 0) {
			JsonObject p = StandInServer.find(posts(f), "pid", r.get("pid"));
			if (p == null) {
				return Response.json(StandInServer.status(0, "帖子不存在"));
			}
			JsonArray comments = f.getAsJsonArray("comments");
			JsonObject c = new JsonObject();
			c.addProperty("id", StandInServer.nextId(comments, "id"));
			c.add("tid", p.get("tid"));
			c.add("pid", p.get("pid"));
			c.add("author", u.get("username"));
			c.add("authorid", u.get("uid"));
			c.addProperty("dateline", StandInServer.now());
			c.addProperty("comment", r.get("message"));
			comments.add(c);
			return Response.json(StandInServer.status(1, "回复成功"));
		}
		if (StandInServer.find(threads(f), "tid", r.get("tid")) == null) {
			return Response.json(StandInServer.status(0, "主题不存在"));
		}
		addPost(f, Integer.parseInt(r.get("tid")), 0, u, r.get("message"), new JsonArray());
		return Response.json(StandInServer.status(1, "回复成功"));
	}

	private static void addPost(JsonObject f, int tid, int first, JsonObject u, String message, JsonArray imageids) {
		JsonObject p = new JsonObject();
		p.addProperty("pid", StandInServer.nextId(posts(f), "pid"));
		p.addProperty("tid", tid);
		p.addProperty("first", first);
		p.add("author", u.get("username"));
		p.add("authorid", u.get("uid"));
		p.addProperty("dateline", StandInServer.now());
		p.addProperty("message", message);
		p.add("imageids", imageids);
		posts(f).add(p);
	}

	private static Response deleteComment(JsonObject f, Request r) {
		JsonArray comments = f.getAsJsonArray("comments");
		for (int i = 0; i < comments.size(); i++) {
			JsonObject c = comments.get(i).getAsJsonObject();
			if (StandInServer.str(c, "id", "").equals(r.get("id"))
					&& (r.get("pid").isEmpty() || StandInServer.str(c, "pid", "").equals(r.get("pid")))) {
				comments.remove(i);
				return Response.json(StandInServer.status(1, "删除成功"));
			}
		}
		return Response.json(StandInServer.status(0, "评论不存在"));
	}

	/** A new thread in board fid, with its first post; aids are the uploaded image ids ("1,2"). */
	private static Response post(JsonObject d, JsonObject f, Request r) {
		JsonObject u = StandInServer.find(d.getAsJsonArray("users"), "uid", r.get("uid"));
		if (u == null) {
			return Response.json(StandInServer.status(0, "请先登录"));
		}
		if (StandInServer.find(f.getAsJsonArray("boards"), "fid", r.get("fid")) == null) {
			return Response.json(StandInServer.status(0, "版块不存在"));
		}
		if (r.get("subject").trim().isEmpty() || r.get("message").trim().isEmpty()) {
			return Response.json(StandInServer.status(0, "标题和内容不能为空"));
		}
		int tid = StandInServer.nextId(threads(f), "tid");
		JsonObject t = new JsonObject();
		t.addProperty("tid", tid);
		t.addProperty("fid", Integer.parseInt(r.get("fid")));
		t.addProperty("subject", r.get("subject"));
		t.add("author", u.get("username"));
		t.add("authorid", u.get("uid"));
		t.addProperty("dateline", StandInServer.now());
		t.addProperty("views", 0);
		threads(f).add(t);
		JsonArray ids = new JsonArray();
		for (String id : r.get("aids").split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		addPost(f, tid, 1, u, r.get("message"), ids);
		return Response.json(StandInServer.status(1, "发表成功"));
	}

	private static int maxImageId(JsonObject f, Map<String, byte[]> uploads) {
		int max = 100;
		for (JsonElement e : posts(f)) {
			JsonObject p = e.getAsJsonObject();
			if (p.has("imageids")) {
				for (JsonElement id : p.getAsJsonArray("imageids")) {
					max = Math.max(max, StandInServer.leadingInt(id.getAsString(), 0));
				}
			}
		}
		for (String id : uploads.keySet()) {
			max = Math.max(max, Integer.parseInt(id));
		}
		return max;
	}

	private static Response upload(JsonObject f, Request r, Map<String, byte[]> uploads) {
		byte[] file = r.files.get("Filedata");
		if (file == null) {
			return new Response(400, "text/plain; charset=utf-8", "no Filedata".getBytes(StandardCharsets.UTF_8));
		}
		String id = String.valueOf(maxImageId(f, uploads) + 1);
		uploads.put(id, file);
		return Response.text(id);
	}

	private static Response attachment(JsonObject f, String aid, Map<String, byte[]> uploads) throws IOException {
		byte[] b = uploads.get(aid);
		if (b != null) {
			return new Response(200, imageType(b), b);
		}
		for (JsonElement e : posts(f)) {
			JsonObject p = e.getAsJsonObject();
			if (p.has("imageids")) {
				for (JsonElement id : p.getAsJsonArray("imageids")) {
					if (id.getAsString().equals(aid)) {
						// An image id that a post names but that was never uploaded here gets a
						// generated solid-colour PNG, where a real server would send the stored
						// picture.
						return new Response(200, "image/png", StandInServer.png("attachment" + aid));
					}
				}
			}
		}
		return Response.notFound();
	}

	private static String imageType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		}
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "image/gif";
		}
		return "application/octet-stream";
	}
}
