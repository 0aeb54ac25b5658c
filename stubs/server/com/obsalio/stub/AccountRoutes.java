/*
 * Part of the shop server stand-in: logins and sessions, SMS codes, registration, passwords, log out,
 * and the single pages (agreement, points rules, about, help, shipping, service phone).
 */
package com.obsalio.stub;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;

public class AccountRoutes {

	static void register(ShopServer s) {
		s.route("/user/signin", AccountRoutes::signin);
		s.route("/user/loginByToken", AccountRoutes::loginByToken);
		s.route("/sms", "send", AccountRoutes::smsSend);
		s.route("/sms", "check", AccountRoutes::smsCheck);
		s.route("/inquire/mobile", AccountRoutes::inquireMobile);
		s.route("/user/dynamicLogin", AccountRoutes::dynamicLogin);
		s.route("/user/signup", AccountRoutes::signup);
		s.route("/user/pwd/forget_password", AccountRoutes::forgetPassword);
		s.route("/user/pwd/reset_password", ShopState.signedIn(AccountRoutes::resetPassword));
		s.route("/user/logout", AccountRoutes::logout);
		s.route("/singlepage", AccountRoutes::singlepage);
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

	/** The SMS replies, read by ParseUtils.parseMSG: top-level message "success" or "failed". */
	static JsonObject sms(String failure) {
		JsonObject reply = ShopState.status(failure == null, failure);
		reply.addProperty("message", failure == null ? "success" : "failed");
		return reply;
	}

	/** Sends a code; flag register wants a free number, dynamicLogin and forget a registered one. */
	static Object smsSend(Req req) {
		String mobile = req.p("mobile");
		if (!mobile.matches("1\\d{10}")) {
			return sms("手机号码格式不正确");
		}
		boolean registered = req.st.find("users", "mobile", mobile) != null;
		if ("register".equals(req.p("flag")) && registered) {
			return sms("该手机号已注册");
		}
		if (!"register".equals(req.p("flag")) && !registered) {
			return sms("该手机号未注册");
		}
		req.st.sendSms(mobile);
		return sms(null);
	}

	static boolean codeRight(Req req) {
		String code = req.st.smsCodes.get(req.p("mobile"));
		return code != null && code.equals(req.p("mobile_code"));
	}

	static Object smsCheck(Req req) {
		return codeRight(req) ? ShopState.ok(null) : ShopState.fail("验证码错误");
	}

	/** succeed 1 when the number belongs to a user. */
	static Object inquireMobile(Req req) {
		return req.st.find("users", "mobile", req.p("mobile")) != null ? ShopState.ok(null)
				: ShopState.fail("该手机号未注册");
	}

	static Object dynamicLogin(Req req) {
		JsonObject user = req.st.find("users", "mobile", req.p("mobile"));
		if (user == null) {
			return ShopState.fail("用户不存在");
		}
		if (!codeRight(req)) {
			return ShopState.fail("验证码错误");
		}
		req.st.smsCodes.remove(req.p("mobile"));
		return login(req, user);
	}

	/** A new shopper: name is the mobile number; recuser, if given, the referrer's number. */
	static Object signup(Req req) {
		String mobile = req.p("name");
		if (req.st.find("users", "mobile", mobile) != null) {
			return ShopState.fail("该手机号已注册");
		}
		JsonObject referrer = req.st.find("users", "mobile", req.p("recuser"));
		if (!req.p("recuser").isEmpty() && referrer == null) {
			return ShopState.fail("推荐人不存在");
		}
		JsonObject user = new JsonObject();
		String id = req.st.newId();
		user.addProperty("id", id);
		user.addProperty("mobile", mobile);
		user.addProperty("password", req.p("password"));
		user.addProperty("name", mobile);
		user.addProperty("avatar", "avatar_" + id);
		user.addProperty("rank_name", "普通会员");
		user.addProperty("distribution", "0");
		user.addProperty("money", "0.00");
		user.addProperty("credit", "0");
		user.addProperty("sex", "1");
		user.addProperty("birthday", "");
		user.addProperty("recuser", referrer == null ? "" : referrer.get("id").getAsString());
		req.st.table("users").add(user);
		if (referrer != null) {
			recordInvitation(req, referrer, mobile);
		}
		return ShopState.ok(null);
	}

	/** The points that the invite rules page promises for each friend who registers. */
	static final int INVITE_POINTS = 100;

	/** Lists the new friend in the referrer's invitations and credits the promised points. */
	static void recordInvitation(Req req, JsonObject referrer, String mobile) {
		String time = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
		String desc = "邀请好友" + mobile.replaceFirst("^(\\d{3})\\d{4}", "$1****") + "注册";
		JsonObject invitation = new JsonObject();
		invitation.addProperty("user_id", referrer.get("id").getAsString());
		invitation.addProperty("invitee", mobile);
		invitation.addProperty("points", String.valueOf(INVITE_POINTS));
		invitation.addProperty("time", time);
		invitation.addProperty("desc", desc);
		req.st.table("invitations").add(invitation);
		PointsRoutes.addPoints(req, referrer, INVITE_POINTS, time, desc);
	}

	static Object forgetPassword(Req req) {
		JsonObject user = req.st.find("users", "mobile", req.p("mobile"));
		if (user == null) {
			return ShopState.fail("该手机号未注册");
		}
		if (req.p("password").isEmpty() || !req.p("password").equals(req.p("password2"))) {
			return ShopState.fail("两次输入的密码不一致");
		}
		user.addProperty("password", req.p("password"));
		return ShopState.ok(null);
	}

	static Object resetPassword(Req req, JsonObject user) {
		if (!user.get("password").getAsString().equals(req.p("old_password"))) {
			return ShopState.fail("原密码错误");
		}
		user.addProperty("password", req.p("new_password"));
		return ShopState.ok(null);
	}

	/** Ends the session named, if any (the app sends none), and its token. */
	static Object logout(Req req) {
		JsonObject user = req.user();
		if (user != null) {
			req.st.sessions.remove(req.p("session[sid]"));
			req.st.tokens.remove(user.get("id").getAsString());
		}
		return ShopState.ok(null);
	}

	/** Texts of data.pages: act about (or ContactWorker) gives the settings pages, others their own. */
	static Object singlepage(Req req) {
		JsonObject pages = req.st.data.getAsJsonObject("pages");
		String act = req.p("act");
		JsonObject data = new JsonObject();
		if ("about".equals(act) || "ContactWorker".equals(act)) {
			for (String name : new String[] { "about", "help", "shipping" }) {
				JsonObject page = new JsonObject();
				page.addProperty("content", pages.get(name).getAsString());
				data.add(name, page);
			}
			data.addProperty("service_phone", pages.get("service_phone").getAsString());
		} else if (pages.has(act)) {
			data.addProperty("content", pages.get(act).getAsString());
		} else {
			return ShopState.fail("页面不存在");
		}
		return ShopState.ok(data);
	}
}
