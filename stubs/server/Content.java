/* Stand-in for the app's backend: articles (lists, view, show, votes), partner apps, ad clicks. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer.Request;
import server.StandInServer.Response;

class Content {

	static Response article(JsonObject d, Request r, String a) {
		switch (a) {
		case "lists":
			return Response.json(StandInServer.page(articles(d, r), r, 20));
		case "view":
			return view(d, r.get("aid"));
		case "show":
			return show(d, r.get("aid"));
		case "getding":
			return ding(d, r.get("aid"), "");
		case "setding":
			return ding(d, r.get("aid"), r.get("type"));
		default:
			return Response.notFound();
		}
	}

	/** The articles of a category (typeid or arcenumid), by flag and title keyword; with a keyword and no known category, all articles. */
	private static List<JsonObject> articles(JsonObject d, Request r) {
		String cat = r.params.containsKey("typeid") ? r.get("typeid") : r.get("arcenumid");
		String keyword = r.get("keyword").equals("null") ? "" : r.get("keyword").trim();
		JsonObject cats = d.getAsJsonObject("categories");
		List<JsonObject> src = new ArrayList<>();
		if (cats.has(cat)) {
			for (JsonElement aid : cats.getAsJsonArray(cat)) {
				JsonObject a = byAid(d, aid.getAsString());
				if (a != null) {
					src.add(a);
				}
			}
		} else if (!keyword.isEmpty()) {
			for (JsonElement e : d.getAsJsonArray("articles")) {
				src.add(e.getAsJsonObject());
			}
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject a : src) {
			if (!keyword.isEmpty() && !StandInServer.str(a, "title", "").contains(keyword)) {
				continue;
			}
			if (!r.get("flag").isEmpty() && !hasFlag(StandInServer.str(a, "flag", ""), r.get("flag"))) {
				continue;
			}
			out.add(item(a));
		}
		return out;
	}

	private static boolean hasFlag(String flags, String wanted) {
		for (String f : wanted.split(",")) {
			if (!f.isEmpty() && flags.contains(f)) {
				return true;
			}
		}
		return false;
	}

	static JsonObject byAid(JsonObject d, String aid) {
		return StandInServer.find(d.getAsJsonArray("articles"), "aid", aid);
	}

	/** A list item with every key; missing values in data.json get their defaults here. */
	private static JsonObject item(JsonObject a) {
		String aid = StandInServer.str(a, "aid", "");
		String title = StandInServer.str(a, "title", "");
		JsonObject o = new JsonObject();
		o.addProperty("aid", aid);
		o.addProperty("title", title);
		o.addProperty("shorttitle", StandInServer.str(a, "shorttitle", title));
		o.addProperty("description", StandInServer.str(a, "description", title));
		o.addProperty("pubdate", StandInServer.str(a, "pubdate", "2016-06-01 12:00:00"));
		o.addProperty("litpic", StandInServer.str(a, "litpic", "http://img.example/litpic/" + aid + ".jpg"));
		o.addProperty("arcurl", "http://www.example/a/" + aid + ".html");
		o.addProperty("writer", StandInServer.str(a, "writer", ""));
		o.addProperty("downios", StandInServer.str(a, "downios", ""));
		return o;
	}

	private static Response view(JsonObject d, String aid) {
		JsonObject a = byAid(d, aid);
		if (a == null) {
			return Response.notFound();
		}
		JsonObject it = item(a);
		JsonObject o = new JsonObject();
		o.addProperty("aid", aid);
		o.add("title", it.get("title"));
		o.add("url", it.get("arcurl"));
		o.add("pubdate", it.get("pubdate"));
		o.add("litpic", it.get("litpic"));
		if (a.has("videos") && a.getAsJsonArray("videos").size() > 0) {
			o.add("bodyshipinarray", a.getAsJsonArray("videos").deepCopy());
		}
		return Response.json(o);
	}

	static Response show(JsonObject d, String aid) {
		JsonObject a = byAid(d, aid);
		if (a == null) {
			return Response.notFound();
		}
		JsonObject it = item(a);
		String title = StandInServer.esc(it.get("title").getAsString());
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
				.append("<meta name=\"viewport\" content=\"width=device-width\"><title>").append(title).append("</title></head><body>")
				.append("<h1>").append(title).append("</h1><p class=\"info\">").append(it.get("pubdate").getAsString());
		if (!it.get("writer").getAsString().isEmpty()) {
			sb.append(" 作者：").append(StandInServer.esc(it.get("writer").getAsString()));
		}
		sb.append("</p><p>").append(StandInServer.esc(it.get("description").getAsString())).append("</p>")
				.append("<p><img src=\"http://img.example/body/").append(aid).append("_1.jpg\"></p>")
				.append("<p>更多内容请进入游戏体验。</p>")
				.append("<p><img src=\"http://img.example/body/").append(aid).append("_2.jpg\"></p>");
		if (!it.get("downios").getAsString().isEmpty()) {
			sb.append("<p><a href=\"").append(it.get("downios").getAsString()).append("\">下载</a></p>");
		}
		return Response.html(sb.append("</body></html>").toString());
	}

	/** getDing (type empty) or setDing (type good|bad) on the counts per aid in data.ding. */
	private static Response ding(JsonObject d, String aid, String type) {
		if (!d.has("ding")) {
			d.add("ding", new JsonObject());
		}
		JsonObject dings = d.getAsJsonObject("ding");
		JsonObject c = dings.has(aid) ? dings.getAsJsonObject(aid) : new JsonObject();
		JsonObject o = new JsonObject();
		if (type.isEmpty()) {
			JsonObject counts = new JsonObject();
			counts.add("goodpost", StandInServer.s(StandInServer.num(c, "good")));
			counts.add("badpost", StandInServer.s(StandInServer.num(c, "bad")));
			o.add("data", counts);
			return Response.json(o);
		}
		if (aid.isEmpty() || !(type.equals("good") || type.equals("bad"))) {
			o.addProperty("data", 0);
			return Response.json(o);
		}
		c.addProperty(type, StandInServer.num(c, type) + 1);
		dings.add(aid, c);
		o.addProperty("data", 1);
		return Response.json(o);
	}

	static Response apps(JsonObject d, Request r, String a) {
		if (a.equals("lists")) {
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : d.getAsJsonArray("apps")) {
				JsonObject app = e.getAsJsonObject();
				if (!r.params.containsKey("typeid") || StandInServer.str(app, "typeid", "").equals(r.get("typeid"))) {
					JsonObject o = new JsonObject();
					for (String k : new String[] { "id", "title", "token", "icon", "versions", "classid", "channel", "appkey", "typename",
							"remark", "zq", "did", "rank", "versioncode", "size", "zt", "ka" }) {
						o.add(k, app.has(k) ? app.get(k) : StandInServer.s(""));
					}
					list.add(o);
				}
			}
			return Response.json(StandInServer.page(list, r, 20));
		}
		if (a.equals("view")) {
			JsonObject app = StandInServer.find(d.getAsJsonArray("apps"), "id", r.get("aid"));
			if (app == null) {
				return Response.notFound();
			}
			JsonObject o = new JsonObject();
			o.addProperty("aid", StandInServer.str(app, "id", ""));
			o.addProperty("name", StandInServer.str(app, "title", ""));
			o.addProperty("icon", StandInServer.str(app, "icon", ""));
			o.addProperty("rank", StandInServer.leadingInt(StandInServer.str(app, "rank", ""), 0));
			o.addProperty("size", StandInServer.str(app, "size", ""));
			o.addProperty("versions", StandInServer.str(app, "versions", ""));
			o.addProperty("description", StandInServer.str(app, "description", ""));
			o.add("imgurls", app.has("imgurls") ? app.get("imgurls").deepCopy() : new JsonArray());
			o.addProperty("wlink", StandInServer.str(app, "wlink", ""));
			return Response.json(o);
		}
		return Response.notFound();
	}

	/** Ad click statistics: counts per aid in data.adclicks. */
	static Response adClick(JsonObject d, Request r) {
		if (!d.has("adclicks")) {
			d.add("adclicks", new JsonObject());
		}
		JsonObject clicks = d.getAsJsonObject("adclicks");
		String aid = r.get("aid");
		clicks.addProperty(aid, StandInServer.num(clicks, aid) + 1);
		return Response.json(StandInServer.status(1, ""));
	}
}
