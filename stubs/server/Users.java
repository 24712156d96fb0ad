/* Stand-in for the app's backend: users kept in memory (data.users): login, register, lost password, user info. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.StandInServer.Request;
import server.StandInServer.Response;

class Users {

	static JsonObject byName(JsonObject d, String name) {
		return StandInServer.find(d.getAsJsonArray("users"), "username", name);
	}

	static Response login(JsonObject d, Request r) {
		JsonObject u = byName(d, r.get("username"));
		if (u == null || !StandInServer.str(u, "password", "").equals(r.get("password"))) {
			return Response.json(StandInServer.status(0, "用户名或密码错误"));
		}
		JsonObject info = new JsonObject();
		info.addProperty("uid", StandInServer.str(u, "uid", ""));
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		o.add("info", info);
		return Response.json(o);
	}

	static Response register(JsonObject d, Request r) {
		String name = r.get("username").trim();
		String email = r.get("email").trim();
		if (name.isEmpty() || r.get("password").isEmpty() || email.isEmpty()) {
			return Response.json(StandInServer.status(0, "用户名、密码和邮箱不能为空"));
		}
		if (byName(d, name) != null) {
			return Response.json(StandInServer.status(0, "用户名已存在"));
		}
		JsonArray users = d.getAsJsonArray("users");
		JsonObject u = new JsonObject();
		u.addProperty("uid", StandInServer.nextId(users, "uid"));
		u.addProperty("username", name);
		u.addProperty("password", r.get("password"));
		u.addProperty("email", email);
		users.add(u);
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		return Response.json(o);
	}

	static Response lostPassword(JsonObject d, Request r) {
		String email = r.get("email").trim();
		for (JsonElement e : d.getAsJsonArray("users")) {
			if (!email.isEmpty() && StandInServer.str(e.getAsJsonObject(), "email", "").equalsIgnoreCase(email)) {
				JsonObject o = new JsonObject();
				o.addProperty("status", 1);
				return Response.json(o);
			}
		}
		return Response.json(StandInServer.status(0, "该邮箱没有注册"));
	}

	static Response info(JsonObject d, String uid) {
		JsonObject u = StandInServer.find(d.getAsJsonArray("users"), "uid", uid);
		if (u == null) {
			return Response.notFound();
		}
		JsonObject o = new JsonObject();
		o.addProperty("uid", StandInServer.num(u, "uid"));
		o.addProperty("username", StandInServer.str(u, "username", ""));
		o.addProperty("email", StandInServer.str(u, "email", ""));
		o.addProperty("facial", "http://img.example/avatar/" + uid + ".png");
		for (String k : new String[] { "gender", "birthday", "address" }) {
			o.addProperty(k, StandInServer.str(u, k, ""));
		}
		o.addProperty("errcode", "0");
		o.addProperty("msg", "");
		return Response.json(o);
	}
}
