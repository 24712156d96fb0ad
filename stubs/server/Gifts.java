/* Stand-in for the app's backend: gift packs (m=apizhushou): list, view, claim (linghao2), taohao, card box. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer.Request;
import server.StandInServer.Response;

class Gifts {

	static Response handle(JsonObject d, Request r, String a) {
		JsonArray gifts = d.getAsJsonArray("gifts");
		String id = r.params.containsKey("id") ? r.get("id") : r.get("aid");
		JsonObject gift = StandInServer.find(gifts, "aid", id);
		switch (a) {
		case "lists":
			return list(gifts, r);
		case "view":
			return gift == null ? Response.notFound() : Response.json(view(gift));
		case "linghao2":
			return claim(d, gift, r.get("uid"));
		case "taohao":
			return tao(gift);
		case "cardbox":
			return cardBox(d, r);
		case "cardboxdele":
			return cardDelete(d, r);
		default:
			return Response.notFound();
		}
	}

	private static int left(JsonObject g) {
		return g.getAsJsonArray("codes").size();
	}

	private static int proportion(JsonObject g) {
		int total = left(g) + g.getAsJsonArray("given").size();
		return total == 0 ? 0 : left(g) * 100 / total;
	}

	private static Response list(JsonArray gifts, Request r) {
		String keyword = r.get("keyword").trim();
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement e : gifts) {
			JsonObject g = e.getAsJsonObject();
			if (!keyword.isEmpty() && !StandInServer.str(g, "title", "").contains(keyword)) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("aid", StandInServer.num(g, "aid"));
			o.addProperty("title", StandInServer.str(g, "title", ""));
			o.addProperty("icon", StandInServer.str(g, "icon", ""));
			o.addProperty("proportion", proportion(g));
			o.addProperty("beginline", StandInServer.str(g, "beginline", ""));
			o.addProperty("endline", StandInServer.str(g, "endline", ""));
			o.addProperty("status", left(g) == 0 ? 1 : 0);
			items.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("errcode", "0");
		o.addProperty("msg", "");
		JsonObject page = StandInServer.page(items, r, 20);
		o.add("next", page.get("next"));
		o.add("data", page.get("data"));
		return Response.json(o);
	}

	private static JsonObject view(JsonObject g) {
		JsonObject o = new JsonObject();
		o.addProperty("title", StandInServer.str(g, "title", ""));
		o.addProperty("dateline", StandInServer.str(g, "beginline", ""));
		o.addProperty("endline", StandInServer.str(g, "endline", ""));
		for (String k : new String[] { "introduction", "reward", "operat" }) {
			o.addProperty(k, StandInServer.str(g, k, ""));
		}
		o.addProperty("did", StandInServer.num(g, "did"));
		o.addProperty("status", left(g) == 0 ? 1 : 0);
		o.addProperty("proportion", proportion(g));
		o.addProperty("icon", StandInServer.str(g, "icon", ""));
		o.addProperty("packagename", StandInServer.str(g, "packagename", ""));
		o.addProperty("versioncode", StandInServer.num(g, "versioncode"));
		return o;
	}

	private static JsonObject codeAnswer(String errcode, String msg, String stater, String number) {
		JsonObject o = new JsonObject();
		o.addProperty("errcode", errcode);
		o.addProperty("msg", msg);
		o.addProperty("stater", stater);
		o.addProperty("number", number);
		return o;
	}

	/** The first code of the pool goes to the given list and into the uid's card box. */
	private static Response claim(JsonObject d, JsonObject g, String uid) {
		if (g == null) {
			return Response.json(codeAnswer("1", "礼包不存在", "0", ""));
		}
		if (StandInServer.find(d.getAsJsonArray("users"), "uid", uid) == null) {
			return Response.json(codeAnswer("2", "请先登录", "0", ""));
		}
		if (left(g) == 0) {
			return Response.json(codeAnswer("1", "号已领完", "0", ""));
		}
		String code = g.getAsJsonArray("codes").remove(0).getAsString();
		g.getAsJsonArray("given").add(code);
		JsonArray box = d.getAsJsonArray("cardbox");
		JsonObject card = new JsonObject();
		card.addProperty("id", StandInServer.nextId(box, "id"));
		card.addProperty("uid", Integer.parseInt(uid));
		card.addProperty("fid", StandInServer.num(g, "aid"));
		card.addProperty("number", code);
		box.add(card);
		return Response.json(codeAnswer("0", "", "1", code));
	}

	/** Three codes already handed out (the latest ones). */
	private static Response tao(JsonObject g) {
		if (g == null) {
			return Response.notFound();
		}
		JsonArray given = g.getAsJsonArray("given");
		JsonArray arr = new JsonArray();
		for (int i = Math.max(0, given.size() - 3); i < given.size(); i++) {
			JsonObject n = new JsonObject();
			n.add("number", given.get(i));
			arr.add(n);
		}
		JsonObject o = new JsonObject();
		o.addProperty("errcode", "0");
		o.addProperty("msg", arr.size() < 3 ? "暂无可淘的号" : "");
		o.addProperty("status", arr.size() < 3 ? 0 : 1);
		o.add("data", arr);
		return Response.json(o);
	}

	private static Response cardBox(JsonObject d, Request r) {
		JsonArray box = d.getAsJsonArray("cardbox");
		List<JsonObject> items = new ArrayList<>();
		for (int i = box.size() - 1; i >= 0; i--) {
			JsonObject c = box.get(i).getAsJsonObject();
			if (!StandInServer.str(c, "uid", "").equals(r.get("uid"))) {
				continue;
			}
			JsonObject g = StandInServer.find(d.getAsJsonArray("gifts"), "aid", StandInServer.str(c, "fid", ""));
			JsonObject o = new JsonObject();
			o.addProperty("id", StandInServer.str(c, "id", ""));
			o.addProperty("fid", StandInServer.str(c, "fid", ""));
			o.addProperty("ftitle", g == null ? "" : StandInServer.str(g, "title", ""));
			o.addProperty("number", StandInServer.str(c, "number", ""));
			o.addProperty("icon", g == null ? "" : StandInServer.str(g, "icon", ""));
			items.add(o);
		}
		return Response.json(StandInServer.page(items, r, 20));
	}

	private static Response cardDelete(JsonObject d, Request r) {
		JsonArray box = d.getAsJsonArray("cardbox");
		boolean removed = false;
		for (int i = 0; i < box.size(); i++) {
			JsonObject c = box.get(i).getAsJsonObject();
			if (StandInServer.str(c, "id", "").equals(r.get("id")) && StandInServer.str(c, "uid", "").equals(r.get("uid"))) {
				box.remove(i);
				removed = true;
				break;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("result", removed);
		return Response.json(o);
	}
}
