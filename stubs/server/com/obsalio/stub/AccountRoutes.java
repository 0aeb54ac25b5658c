/*
 * Part of the shop server stand-in: logins and sessions.
 */
package com.obsalio.stub;

import com.google.gson.JsonObject;

public class AccountRoutes {

	static void register(ShopServer s) {
		s.route("/user/signin", AccountRoutes::signin);
		s.route("/user/loginByToken", AccountRoutes::loginByToken);
	}

	/** The login reply: the new session, the user and whether they are a courier. */
	static JsonObject login(Req req, JsonObject user) {
		JsonObject u = new JsonObject();
		u.addProperty("id", user.get("id").getAsString());
		u.addProperty("name", user.get("name").getAsString());
		u.addProperty("avatar", req.st.img(user.get("avatar").getAsString(), req.server.baseUrl()));
		u.addProperty("rank_name", user.get("rank_name").getAsString());
		JsonObject data = new JsonObject();
		data.add("session", req.st.openSession(user));
		data.add("user", u);
		data.addProperty("distribution", user.get("distribution").getAsString());
		return ShopState.ok(data);
	}

	static Object signin(Req req) {
		JsonObject user = req.st.find("users", "mobile", req.p("name"));
		if (user == null) {
			return ShopState.fail("用户不存在");
		}
		if (!user.get("password").getAsString().equals(req.p("password"))) {
			return ShopState.fail("密码错误");
		}
		return login(req, user);
	}

	static Object loginByToken(Req req) {
		String uid = req.p("session[uid]");
		String token = req.st.tokens.get(uid);
		if (token == null || !token.equals(req.p("session[token]"))) {
			return ShopState.fail("登录已失效，请重新登录");
		}
		return login(req, req.st.find("users", "id", uid));
	}
}
