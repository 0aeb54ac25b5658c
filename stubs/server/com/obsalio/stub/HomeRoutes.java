/*
 * Part of the shop server stand-in: the home feed, cities, categories, goods search, the points
 * shop list and the version check.
 */
package com.obsalio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class HomeRoutes {
	static final int THEMES_PER_PAGE = 4;
	static final int GOODS_PER_PAGE = 6;

	static void register(ShopServer s) {
		s.route("/home/theme", HomeRoutes::theme);
		s.route("/home/theme", "detail", HomeRoutes::themeDetail);
		s.route("/home/change_city", HomeRoutes::changeCity);
		s.route("/banner", HomeRoutes::banner);
		s.route("/inquire/city", req -> ShopState.ok(req.st.table("cities")));
		s.route("/home/category", req -> ShopState.ok(req.st.table("categories")));
		s.route("/search", HomeRoutes::search);
		s.route("/credit", "list", HomeRoutes::credit);
		s.route("/check_version", req -> ShopState.ok(version(req)));
	}

	/** Whether {@code row} is sold in {@code city}: every row is, when no city is given. */
	static boolean inCity(JsonObject row, String city) {
		if (city.isEmpty()) {
			return true;
		}
		if (row.has("city")) {
			return row.get("city").getAsString().equals(city);
		}
		return !row.has("cities") || row.getAsJsonArray("cities").contains(new com.google.gson.JsonPrimitive(city));
	}

	static JsonArray banners(Req req) {
		JsonArray out = new JsonArray();
		for (JsonElement e : req.st.table("banners")) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			b.addProperty("thumb", req.st.img(b.get("thumb").getAsString(), req.server.baseUrl()));
			if (b.has("url") && b.get("url").getAsString().startsWith("/")) {
				b.addProperty("url", req.server.baseUrl() + b.get("url").getAsString());
			}
			out.add(b);
		}
		return out;
	}

	static Object theme(Req req) {
		String city = req.p("city");
		JsonArray rows = new JsonArray();
		for (JsonElement e : req.st.table("themes")) {
			JsonObject t = e.getAsJsonObject();
			if (inCity(t, city)) {
				JsonObject row = new JsonObject();
				row.addProperty("article_id", t.get("article_id").getAsString());
				row.addProperty("thumb", req.st.img(t.get("thumb").getAsString(), req.server.baseUrl()));
				row.addProperty("type", t.get("type").getAsString());
				rows.add(row);
			}
		}
		int page = req.pInt("page", 1);
		JsonObject data = new JsonObject();
		data.add("themes", ShopState.slice(rows, page, THEMES_PER_PAGE));
		data.add("banners", banners(req));
		data.add("paginated", ShopState.paginated(rows.size(), page, THEMES_PER_PAGE));
		return ShopState.ok(data);
	}

	/** One theme: its intro texts and one entry per goods item it shows (HomeDescActivity). */
	static Object themeDetail(Req req) {
		JsonObject t = req.st.find("themes", "article_id", req.p("article_id"));
		if (t == null) {
			return ShopState.fail("该专题不存在");
		}
		JsonObject data = new JsonObject();
		data.addProperty("title", t.get("title").getAsString());
		data.addProperty("en_title", t.get("en_title").getAsString());
		data.addProperty("content", t.get("content").getAsString());
		data.addProperty("bgimg", req.st.img(t.get("bgimg").getAsString(), req.server.baseUrl()));
		JsonArray goods = new JsonArray();
		for (JsonElement e : t.getAsJsonArray("goods")) {
			JsonObject item = e.getAsJsonObject();
			JsonObject g = req.st.find("goods", "goods_id", item.get("goods_id").getAsString());
			JsonObject row = new JsonObject();
			row.addProperty("goods_id", g.get("goods_id").getAsString());
			row.addProperty("goods_name", g.get("name").getAsString());
			row.addProperty("goods_thumb", req.st.img(g.get("img").getAsString(), req.server.baseUrl()));
			row.addProperty("goods_shipai", item.get("shipai").getAsString());
			row.addProperty("goods_en_title", item.get("en_title").getAsString());
			goods.add(row);
		}
		data.add("goods_list", goods);
		JsonObject reply = ShopState.ok(data);
		reply.addProperty("message", "succeed");
		return reply;
	}

	/**
	 * The app posts its session and the chosen city (which also stays on the device and rides on
	 * each list request): a signed-in user's city is recorded, and the change is taken as it comes,
	 * for guests too.
	 */
	static Object changeCity(Req req) {
		JsonObject data = new JsonObject();
		JsonObject user = req.user();
		if (user != null) {
			user.addProperty("city", req.p("city"));
		}
		data.addProperty("user_id", user == null ? "" : user.get("id").getAsString());
		return ShopState.ok(data);
	}

	static Object banner(Req req) {
		JsonObject data = new JsonObject();
		data.add("retData", banners(req));
		return ShopState.ok(data);
	}

	/** A goods row as the lists show it. */
	static JsonObject goodsRow(Req req, JsonObject g) {
		JsonObject row = new JsonObject();
		row.addProperty("goods_id", g.get("goods_id").getAsString());
		row.addProperty("name", g.get("name").getAsString());
		row.addProperty("shop_price", g.get("shop_price").getAsString());
		row.addProperty("goods_type", g.get("goods_type").getAsString());
		row.addProperty("good_unit", g.get("good_unit").getAsString());
		JsonObject img = new JsonObject();
		img.addProperty("url", req.st.img(g.get("img").getAsString(), req.server.baseUrl()));
		row.add("img", img);
		return row;
	}

	static Object search(Req req) {
		String category = req.p("filter[category_id]");
		String city = req.p("city");
		JsonArray rows = new JsonArray();
		for (JsonElement e : req.st.table("goods")) {
			JsonObject g = e.getAsJsonObject();
			if ((category.isEmpty() || category.equals(g.get("category_id").getAsString())) && inCity(g, city)) {
				rows.add(goodsRow(req, g));
			}
		}
		int page = req.pInt("pagination[page]", 1);
		JsonObject reply = ShopState.ok(ShopState.slice(rows, page, GOODS_PER_PAGE));
		reply.add("paginated", ShopState.paginated(rows.size(), page, GOODS_PER_PAGE));
		return reply;
	}

	static Object credit(Req req) {
		String city = req.p("city");
		JsonArray rows = new JsonArray();
		for (JsonElement e : req.st.table("credit_goods")) {
			JsonObject g = e.getAsJsonObject();
			if (inCity(g, city)) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "goods_id", "goods_name", "exchange_integral", "is_exchange", "is_hot", "goods_type" }) {
					row.addProperty(key, g.get(key).getAsString());
				}
				row.addProperty("goods_img", req.st.img(g.get("goods_img").getAsString(), req.server.baseUrl()));
				rows.add(row);
			}
		}
		int page = req.pInt("page", 1);
		int count = req.pInt("page_size", 10);
		JsonObject data = new JsonObject();
		data.add("paginated", ShopState.paginated(rows.size(), page, count));
		data.add("exchange_goods", ShopState.slice(rows, page, count));
		return ShopState.ok(data);
	}

	static JsonObject version(Req req) {
		JsonObject v = req.st.data.getAsJsonObject("version").deepCopy();
		v.addProperty("url", req.server.baseUrl() + v.get("url").getAsString());
		return v;
	}
}
