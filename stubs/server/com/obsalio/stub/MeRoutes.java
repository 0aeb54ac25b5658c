/*
 * Part of the shop server stand-in: the user's information, addresses, balance, recharge cards, coupons, messages and invitations.
 */
package com.obsalio.stub;

import static com.obsalio.stub.ShopState.uid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

public class MeRoutes {
	static final int PAGE_SIZE = 10;

	static void register(ShopServer s) {
		s.route("/user/info", ShopState.signedIn(MeRoutes::info));
		s.route("/user/editinfo", ShopState.signedIn(MeRoutes::editInfo));
		s.route("/address/list", ShopState.signedIn(MeRoutes::addressList));
		s.route("/address/add", ShopState.signedIn(MeRoutes::addressAdd));
		s.route("/address/update", address(MeRoutes::addressUpdate));
		s.route("/address/info", address(MeRoutes::addressInfo));
		s.route("/address/delete", address(MeRoutes::addressDelete));
		s.route("/address/setDefault", address(MeRoutes::addressSetDefault));
		s.route("/inquire/available_cities", req -> ShopState.ok(req.st.data.getAsJsonObject("regions")));
		s.route("/user/myproperty", ShopState.signedIn(MeRoutes::property));
		s.route("/user/mymoney", ShopState.signedIn(MeRoutes::money));
		s.route("/user/recharge_card", ShopState.signedIn(MeRoutes::recharge));
		s.route("/user/recharge_card", "check", ShopState.signedIn(MeRoutes::checkCard));
		s.route("/user/mybonus", ShopState.signedIn(MeRoutes::bonusList));
		s.route("/user/add_bonus", ShopState.signedIn(MeRoutes::addBonus));
		s.route("/user/mymessage", ShopState.signedIn(MeRoutes::messageList));
		s.route("/user/mymessage", "delete", ShopState.ownRow("messages", "msg_id", "msg_id", "user_id", "消息不存在", MeRoutes::messageDelete));
		s.route("/activity", ShopState.signedIn(MeRoutes::share));
		s.route("/activity", "detail", ShopState.signedIn(MeRoutes::inviteDetail));
		s.route("/activity", "my_invitation", ShopState.signedIn(MeRoutes::myInvitations));
	}

	/** The rows of {@code table} that belong to {@code user}. */
	static JsonArray mine(Req req, String table, JsonObject user) {
		JsonArray out = new JsonArray();
		for (JsonElement e : req.st.table(table)) {
			if (e.getAsJsonObject().get("user_id").getAsString().equals(uid(user))) {
				out.add(e);
			}
		}
		return out;
	}

	static JsonArray newestFirst(JsonArray rows) {
		JsonArray out = new JsonArray();
		for (int i = rows.size() - 1; i >= 0; i--) {
			out.add(rows.get(i));
		}
		return out;
	}

	/** A picture uploaded as an avatar, served at /img/{@code file}, or null. */
	static byte[] uploaded(ShopState st, String file) {
		JsonObject uploads = st.data.getAsJsonObject("uploads");
		return uploads != null && uploads.has(file) ? Base64.getDecoder().decode(uploads.get(file).getAsString()) : null;
	}

	// Personal information.

	static JsonObject infoOf(Req req, JsonObject user) {
		JsonObject data = new JsonObject();
		data.addProperty("id", uid(user));
		data.addProperty("name", user.get("name").getAsString());
		data.addProperty("mobile", user.get("mobile").getAsString());
		data.addProperty("rank_name", user.get("rank_name").getAsString());
		data.addProperty("rank_level", user.has("rank_level") ? user.get("rank_level").getAsString() : "1");
		data.addProperty("avatar", req.st.img(user.get("avatar").getAsString(), req.server.baseUrl()));
		data.addProperty("sex", user.has("sex") ? user.get("sex").getAsString() : "0");
		data.addProperty("birthday", user.has("birthday") ? user.get("birthday").getAsString() : "");
		return data;
	}

	static Object info(Req req, JsonObject user) {
		return ShopState.ok(infoOf(req, user));
	}

	static Object editInfo(Req req, JsonObject user) {
		if (!req.p("username").isEmpty()) {
			user.addProperty("name", req.p("username"));
		}
		if (!req.p("sex").isEmpty()) {
			user.addProperty("sex", req.p("sex"));
		}
		if (!req.p("birthday").isEmpty()) {
			user.addProperty("birthday", req.p("birthday"));
		}
		byte[] picture = req.files.get("headimg");
		if (picture != null && picture.length > 0) {
			String name = "headimg_" + uid(user) + "_" + req.st.newId();
			if (!req.st.data.has("uploads")) {
				req.st.data.add("uploads", new JsonObject());
			}
			req.st.data.getAsJsonObject("uploads").addProperty(name + ".png", Base64.getEncoder().encodeToString(picture));
			user.addProperty("avatar", name);
		}
		JsonObject reply = ShopState.ok(infoOf(req, user));
		reply.addProperty("message", "succeed");
		return reply;
	}

	// Addresses.

	static JsonObject region(JsonArray rows, String id) {
		for (JsonElement e : rows) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Fills {@code row} from the address[...] fields, names from the regions; or returns the refusal. */
	static String fill(Req req, JsonObject row) {
		JsonObject province = region(req.st.data.getAsJsonObject("regions").getAsJsonArray("province"),
				req.p("address[province]"));
		JsonObject city = province == null ? null : region(province.getAsJsonArray("city"), req.p("address[city]"));
		JsonObject district = city == null ? null : region(city.getAsJsonArray("town"), req.p("address[district]"));
		if (district == null) {
			return "请选择所在地区";
		}
		row.addProperty("consignee", req.p("address[consignee]"));
		row.addProperty("phone", req.p("address[tel]"));
		row.addProperty("country", "1");
		row.addProperty("province", province.get("id").getAsString());
		row.addProperty("city", city.get("id").getAsString());
		row.addProperty("district", district.get("id").getAsString());
		row.addProperty("country_name", "中国");
		row.addProperty("province_name", province.get("name").getAsString());
		row.addProperty("city_name", city.get("name").getAsString());
		row.addProperty("district_name", district.get("name").getAsString());
		row.addProperty("address", req.p("address[address]"));
		row.addProperty("sign_building", req.p("address[sign_building]"));
		row.addProperty("condo", req.p("address[condo]"));
		return null;
	}

	static void makeDefault(Req req, JsonObject user, JsonObject row) {
		for (JsonElement e : mine(req, "addresses", user)) {
			e.getAsJsonObject().addProperty("default_address", "0");
		}
		row.addProperty("default_address", "1");
	}

	/** {@code route} on the user's address of the request's address_id; "地址不存在" when there is none. */
	static ShopServer.Route address(ShopState.RowRoute route) {
		return ShopState.ownRow("addresses", "id", "address_id", "user_id", "地址不存在", route);
	}

	static Object addressList(Req req, JsonObject user) {
		return ShopState.ok(mine(req, "addresses", user));
	}

	static Object addressAdd(Req req, JsonObject user) {
		JsonObject row = new JsonObject();
		row.addProperty("id", req.st.newId());
		row.addProperty("user_id", uid(user));
		String refused = fill(req, row);
		if (refused != null) {
			return ShopState.fail(refused);
		}
		row.addProperty("default_address", "0");
		if ("1".equals(req.p("address[default_address]"))) {
			makeDefault(req, user, row);
		}
		req.st.table("addresses").add(row);
		return ShopState.ok(row);
	}

	static Object addressUpdate(Req req, JsonObject user, JsonObject row) {
		JsonObject changed = row.deepCopy();
		String refused = fill(req, changed);
		if (refused != null) {
			return ShopState.fail(refused);
		}
		for (String key : changed.keySet()) {
			row.add(key, changed.get(key));
		}
		if ("1".equals(req.p("address[default_address]"))) {
			makeDefault(req, user, row);
		} else {
			row.addProperty("default_address", "0");
		}
		return ShopState.ok(row);
	}

	static Object addressInfo(Req req, JsonObject user, JsonObject row) {
		return ShopState.ok(row);
	}

	static Object addressDelete(Req req, JsonObject user, JsonObject row) {
		req.st.table("addresses").remove(row);
		return ShopState.ok(new JsonObject());
	}

	static Object addressSetDefault(Req req, JsonObject user, JsonObject row) {
		makeDefault(req, user, row);
		return ShopState.ok(row);
	}

	// Balance and recharge cards.

	static Object property(Req req, JsonObject user) {
		JsonObject data = new JsonObject();
		data.addProperty("total_money", user.get("money").getAsString());
		data.addProperty("total_credit", user.get("credit").getAsString());
		return ShopState.ok(data);
	}

	static Object money(Req req, JsonObject user) {
		JsonArray logs = newestFirst(mine(req, "money_logs", user));
		int page = req.pInt("page", 1);
		int count = req.pInt("page_size", PAGE_SIZE);
		JsonObject account = new JsonObject();
		account.add("account", ShopState.slice(logs, page, count));
		JsonObject data = new JsonObject();
		data.addProperty("total_money", user.get("money").getAsString());
		data.add("money_logs", account);
		data.add("paginated", ShopState.paginated(logs.size(), page, count));
		return ShopState.ok(data);
	}

	/** The card of card_number that may still be charged, or the refusal as a reply. */
	static JsonObject card(Req req) {
		JsonObject card = req.st.find("cards", "card_number", req.p("card_number"));
		if (card == null) {
			return ShopState.fail("充值卡不存在");
		}
		if ("1".equals(card.get("used").getAsString())) {
			return ShopState.fail("该充值卡已被使用");
		}
		return card;
	}

	static JsonObject cardData(JsonObject user, JsonObject card, String message) {
		JsonObject data = new JsonObject();
		data.addProperty("user_id", uid(user));
		data.addProperty("user_money", user.get("money").getAsString());
		data.addProperty("recharge_card_number", card.get("card_number").getAsString());
		data.addProperty("recharge_card_amount", card.get("amount").getAsString());
		data.addProperty("message", message);
		return data;
	}

	static Object checkCard(Req req, JsonObject user) {
		JsonObject card = card(req);
		return card.has("status") ? card : ShopState.ok(cardData(user, card, "该充值卡可以使用"));
	}

	static Object recharge(Req req, JsonObject user) {
		JsonObject card = card(req);
		if (card.has("status")) {
			return card;
		}
		if (!card.get("card_pass").getAsString().equals(req.p("card_pass"))) {
			return ShopState.fail("充值卡密码错误");
		}
		double amount = Double.parseDouble(card.get("amount").getAsString());
		user.addProperty("money", ShopState.money(Double.parseDouble(user.get("money").getAsString()) + amount));
		card.addProperty("used", "1");
		card.addProperty("user_id", uid(user));
		JsonObject log = new JsonObject();
		log.addProperty("user_id", uid(user));
		log.addProperty("change_time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		log.addProperty("change_desc", "充值卡充值");
		log.addProperty("user_money", card.get("amount").getAsString());
		log.addProperty("pay_points", "0");
		req.st.table("money_logs").add(log);
		return ShopState.ok(cardData(user, card, "充值成功"));
	}

	// Coupons.

	static Object bonusList(Req req, JsonObject user) {
		String used = "had_use".equals(req.p("act")) ? "1" : "0";
		JsonArray rows = new JsonArray();
		for (JsonElement e : newestFirst(mine(req, "bonuses", user))) {
			JsonObject b = e.getAsJsonObject();
			if (b.get("used").getAsString().equals(used)) {
				JsonObject row = b.deepCopy();
				row.addProperty("bonus_money_formated", "￥" + b.get("type_money").getAsString());
				row.addProperty("status", "1".equals(used) ? "已使用" : "未使用");
				rows.add(row);
			}
		}
		return ShopState.paged("bonus_list", rows, req.pInt("page", 1), PAGE_SIZE);
	}

	static Object addBonus(Req req, JsonObject user) {
		JsonObject bonus = req.st.find("bonuses", "bonus_sn", req.p("bonus_sn").trim());
		if (req.p("bonus_sn").trim().isEmpty() || bonus == null) {
			return ShopState.fail("优惠券不存在");
		}
		if (!"0".equals(bonus.get("user_id").getAsString())) {
			return ShopState.fail("该优惠券已被领取");
		}
		bonus.addProperty("user_id", uid(user));
		return ShopState.ok(bonus);
	}

	// Messages.

	static Object messageList(Req req, JsonObject user) {
		return ShopState.paged("message_list", newestFirst(mine(req, "messages", user)), req.pInt("page", 1), PAGE_SIZE);
	}

	static Object messageDelete(Req req, JsonObject user, JsonObject row) {
		req.st.table("messages").remove(row);
		return ShopState.ok(new JsonObject());
	}

	// Invitations and sharing.

	static Object share(Req req, JsonObject user) {
		JsonObject invite = req.st.data.getAsJsonObject("invite");
		String base = req.server.baseUrl();
		JsonObject data = new JsonObject();
		data.addProperty("qrcode", req.st.img(invite.get("qrcode").getAsString() + "_" + uid(user), base));
		data.addProperty("share_link", base + "/pages/reg?invite=" + user.get("mobile").getAsString());
		data.addProperty("share_title", invite.get("share_title").getAsString());
		data.addProperty("share_desc", invite.get("share_desc").getAsString());
		data.addProperty("share_thumb", req.st.img(invite.get("share_thumb").getAsString(), base));
		data.addProperty("site_url", base);
		return ShopState.ok(data);
	}

	static Object inviteDetail(Req req, JsonObject user) {
		JsonObject invite = req.st.data.getAsJsonObject("invite");
		JsonArray rows = new JsonArray();
		for (JsonElement e : invite.getAsJsonArray("rules")) {
			JsonObject row = e.getAsJsonObject().deepCopy();
			row.addProperty("file_url", req.st.img(invite.get("banner").getAsString(), req.server.baseUrl()));
			rows.add(row);
		}
		return ShopState.ok(rows);
	}

	static Object myInvitations(Req req, JsonObject user) {
		return ShopState.ok(newestFirst(mine(req, "invitations", user)));
	}
}
