/*
 * Part of the shop server stand-in: goods detail, points goods detail, comments and the cart.
 */
package com.obsalio.stub;

import static com.obsalio.stub.ShopState.money;
import static com.obsalio.stub.ShopState.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GoodsRoutes {
	static final int COMMENTS_IN_DETAIL = 2;

	static void register(ShopServer s) {
		s.route("/goods", GoodsRoutes::goods);
		s.route("/goods/desc", GoodsRoutes::desc);
		s.route("/comments", GoodsRoutes::comments);
		s.route("/credit", "detail", GoodsRoutes::creditDetail);
		s.route("/cart/create", ShopState.signedIn(GoodsRoutes::cartCreate));
		s.route("/cart/list", ShopState.signedIn(GoodsRoutes::cartList));
		s.route("/cart/muitiUpdate", ShopState.signedIn(GoodsRoutes::cartUpdate));
		s.route("/cart/muitiDelete", ShopState.signedIn(GoodsRoutes::cartDelete));
	}

	static JsonArray pictures(Req req, JsonObject g) {
		JsonArray out = new JsonArray();
		for (JsonElement e : g.getAsJsonArray("pictures")) {
			out.add(req.st.img(e.getAsString(), req.server.baseUrl()));
		}
		return out;
	}

	/** The spec of {@code g} whose id is {@code id}, or null. */
	static JsonObject spec(JsonObject g, String id) {
		if (g.has("specs")) {
			for (JsonElement e : g.getAsJsonArray("specs")) {
				if (s(e.getAsJsonObject(), "id").equals(id)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** Stock of the goods, or of its spec when it has specs. */
	static int stock(JsonObject g, String specId) {
		JsonObject spec = spec(g, specId);
		return Integer.parseInt(spec != null ? s(spec, "stock") : s(g, "stock"));
	}

	/** Unit price of a goods in the cart: its spec's price, else its promotion's, else its own. */
	static String unitPrice(JsonObject g, String specId) {
		JsonObject spec = spec(g, specId);
		if (spec != null) {
			return s(spec, "price");
		}
		return g.has("promotion") ? s(g.getAsJsonObject("promotion"), "price") : s(g, "shop_price");
	}

	static JsonArray userCart(Req req, String uid) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : req.st.table("carts")) {
			if (s(e.getAsJsonObject(), "user_id").equals(uid)) {
				rows.add(e);
			}
		}
		return rows;
	}

	static int cartCount(Req req, String uid) {
		int n = 0;
		for (JsonElement e : userCart(req, uid)) {
			n += Integer.parseInt(s(e.getAsJsonObject(), "goods_number"));
		}
		return n;
	}

	/** A session was given but isn't live. */
	static boolean staleSession(Req req) {
		return !req.p("session[uid]").isEmpty() && req.user() == null;
	}

	static Object goods(Req req) {
		if (staleSession(req)) {
			return ShopState.expired();
		}
		JsonObject g = req.st.find("goods", "goods_id", req.p("goods_id"));
		if (g == null) {
			return ShopState.fail("商品不存在");
		}
		String base = req.server.baseUrl();
		JsonObject d = new JsonObject();
		d.addProperty("goods_id", s(g, "goods_id"));
		d.addProperty("goods_name", s(g, "name"));
		d.addProperty("goods_shipai", s(g, "shipai"));
		int stock = 0;
		JsonArray specs = new JsonArray();
		if (g.has("specs")) {
			for (JsonElement e : g.getAsJsonArray("specs")) {
				JsonObject sp = e.getAsJsonObject();
				stock += Integer.parseInt(s(sp, "stock"));
				JsonObject row = new JsonObject();
				for (String key : new String[] { "id", "label", "price", "price_desc", "pound_desc" }) {
					row.addProperty(key, s(sp, key));
				}
				row.addProperty("format_price", "￥" + s(sp, "price"));
				specs.add(row);
			}
		} else {
			stock = Integer.parseInt(s(g, "stock"));
		}
		d.addProperty("goods_number", stock);
		d.addProperty("shop_price", s(g, "shop_price"));
		d.addProperty("good_unit", s(g, "good_unit"));
		JsonObject promotion = new JsonObject();
		JsonObject promo = g.has("promotion") ? g.getAsJsonObject("promotion") : new JsonObject();
		promotion.addProperty("title", s(promo, "title"));
		promotion.addProperty("price", s(promo, "price"));
		promotion.addProperty("good_unit", s(g, "good_unit"));
		d.add("promotion", promotion);
		d.addProperty("goods_type", Integer.parseInt(s(g, "goods_type")));
		JsonObject img = new JsonObject();
		img.addProperty("url", req.st.img(s(g, "img"), base));
		d.add("img", img);
		d.addProperty("shop_price_number", 0);
		d.add("pictures", pictures(req, g));
		d.add("specification", specs);
		for (String key : new String[] { "sweetness", "preservation", "tips", "flower" }) {
			if (g.has(key)) {
				d.addProperty(key, s(g, key));
			}
		}
		if (g.has("nation")) {
			JsonArray nation = new JsonArray();
			for (JsonElement e : g.getAsJsonArray("nation")) {
				JsonObject n = e.getAsJsonObject();
				JsonObject row = new JsonObject();
				row.addProperty("img", s(n, "img").isEmpty() ? "" : req.st.img(s(n, "img"), base));
				row.addProperty("value", s(n, "value"));
				nation.add(row);
			}
			JsonObject n = new JsonObject();
			n.add("value", nation);
			d.add("nation", n);
		}
		if (g.has("favourable")) {
			JsonObject fav = g.getAsJsonObject("favourable");
			JsonObject list = new JsonObject();
			list.addProperty("act_id", s(fav, "act_id"));
			list.addProperty("act_name", s(fav, "act_name"));
			JsonArray gifts = new JsonArray();
			for (JsonElement e : fav.getAsJsonArray("gift")) {
				JsonObject gg = req.st.find("goods", "goods_id", e.getAsString());
				JsonObject row = new JsonObject();
				row.addProperty("id", s(gg, "goods_id"));
				row.addProperty("name", s(gg, "name"));
				row.addProperty("price", s(gg, "shop_price"));
				row.addProperty("thumb", req.st.img(s(gg, "img"), base));
				row.addProperty("desc", s(gg, "shipai"));
				gifts.add(row);
			}
			list.add("gift", gifts);
			d.add("favourable_list", list);
		}
		JsonArray all = goodsComments(req, s(g, "goods_id"));
		d.add("comments", ShopState.slice(all, 1, COMMENTS_IN_DETAIL));
		d.addProperty("comments_count", String.valueOf(all.size()));
		JsonObject user = req.user();
		if (user != null) {
			d.addProperty("cart_goods_number", cartCount(req, s(user, "id")));
		}
		return ShopState.ok(d);
	}

	static Object creditDetail(Req req) {
		JsonObject g = req.st.find("credit_goods", "goods_id", req.p("id"));
		if (g == null) {
			return ShopState.fail("商品不存在");
		}
		JsonObject d = new JsonObject();
		d.addProperty("goods_id", s(g, "goods_id"));
		d.addProperty("goods_name", s(g, "goods_name"));
		d.addProperty("goods_shipai", s(g, "shipai"));
		d.addProperty("goods_number", Integer.parseInt(s(g, "stock")));
		d.addProperty("exchange_integral", s(g, "exchange_integral"));
		d.addProperty("is_exchange", s(g, "is_exchange"));
		d.addProperty("goods_type", Integer.parseInt(s(g, "goods_type")));
		JsonObject img = new JsonObject();
		img.addProperty("url", req.st.img(s(g, "goods_img"), req.server.baseUrl()));
		d.add("img", img);
		d.addProperty("shop_price_number", 0);
		d.add("pictures", pictures(req, g));
		d.add("specification", new JsonArray());
		if (g.has("flower")) {
			d.addProperty("flower", s(g, "flower"));
		}
		return ShopState.ok(d);
	}

	static Object desc(Req req) {
		String table = req.p("is_exchange").equals("exchange") ? "credit_goods" : "goods";
		JsonObject g = req.st.find(table, "goods_id", req.p("goods_id"));
		if (g == null) {
			return ShopState.fail("商品不存在");
		}
		JsonObject reply = ShopState.ok(null);
		reply.addProperty("data", "<html><body>" + s(g, "desc") + "</body></html>");
		return reply;
	}

	/** The goods' comments, newest first as seeded. */
	static JsonArray goodsComments(Req req, String goodsId) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : req.st.table("comments")) {
			JsonObject c = e.getAsJsonObject();
			if (s(c, "goods_id").equals(goodsId)) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "author", "content", "create", "rank" }) {
					row.addProperty(key, s(c, key));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	static Object comments(Req req) {
		JsonArray rows = goodsComments(req, req.p("goods_id"));
		int page = req.pInt("pagination['page']", 1);
		int count = req.pInt("pagination['count']", 5);
		JsonObject reply = ShopState.ok(ShopState.slice(rows, page, count));
		reply.add("paginated", ShopState.paginated(rows.size(), page, count));
		return reply;
	}

	// The cart, one list of rows per user.

	static Object cartCreate(Req req, JsonObject user) {
		String uid = s(user, "id");
		JsonObject g = req.st.find("goods", "goods_id", req.p("goods_id"));
		if (g == null) {
			return ShopState.fail("商品不存在");
		}
		String spec = req.p("spec");
		int number = req.pInt("number", 1);
		JsonObject row = null;
		for (JsonElement e : userCart(req, uid)) {
			JsonObject r = e.getAsJsonObject();
			if (s(r, "goods_id").equals(s(g, "goods_id")) && s(r, "spec").equals(spec)) {
				row = r;
			}
		}
		int inCart = row == null ? 0 : Integer.parseInt(s(row, "goods_number"));
		if (inCart + number > stock(g, spec)) {
			return ShopState.fail("库存不足");
		}
		if (row == null) {
			row = new JsonObject();
			row.addProperty("rec_id", req.st.newId());
			row.addProperty("user_id", uid);
			row.addProperty("goods_id", s(g, "goods_id"));
			row.addProperty("spec", spec);
			row.addProperty("goods_price", unitPrice(g, spec));
			req.st.table("carts").add(row);
		}
		row.addProperty("goods_number", String.valueOf(inCart + number));
		row.addProperty("act_id", req.p("act_id"));
		row.addProperty("gift", req.p("gift"));
		JsonObject d = new JsonObject();
		d.addProperty("rec_id", s(row, "rec_id"));
		d.addProperty("cart_goods_number", cartCount(req, uid));
		return ShopState.ok(d);
	}

	static JsonObject total(Req req, String uid) {
		double amount = 0;
		for (JsonElement e : userCart(req, uid)) {
			JsonObject r = e.getAsJsonObject();
			amount += Double.parseDouble(s(r, "goods_price")) * Integer.parseInt(s(r, "goods_number"));
		}
		JsonObject total = new JsonObject();
		total.addProperty("goods_amount", money(amount));
		total.addProperty("goods_number", cartCount(req, uid));
		return total;
	}

	static Object cartList(Req req, JsonObject user) {
		String uid = s(user, "id");
		String base = req.server.baseUrl();
		JsonArray list = new JsonArray();
		for (JsonElement e : userCart(req, uid)) {
			JsonObject r = e.getAsJsonObject();
			JsonObject g = req.st.find("goods", "goods_id", s(r, "goods_id"));
			double price = Double.parseDouble(s(r, "goods_price"));
			int number = Integer.parseInt(s(r, "goods_number"));
			JsonObject row = new JsonObject();
			row.addProperty("rec_id", s(r, "rec_id"));
			row.addProperty("goods_id", s(g, "goods_id"));
			row.addProperty("goods_name", s(g, "name"));
			row.addProperty("goods_price", "￥" + money(price));
			row.addProperty("goods_number", number);
			row.addProperty("subtotal", "￥" + money(price * number));
			row.addProperty("goods_type", Integer.parseInt(s(g, "goods_type")));
			row.addProperty("tips", s(g, "tips"));
			JsonObject img = new JsonObject();
			img.addProperty("url", req.st.img(s(g, "img"), base));
			row.add("img", img);
			JsonObject chosen = spec(g, s(r, "spec"));
			if (chosen != null) {
				String label = s(chosen, "label");
				row.addProperty("goods_pound", Integer.parseInt(label.replaceAll("\\D", "")));
				row.addProperty("goods_format_pound", label);
				JsonArray pounds = new JsonArray();
				for (JsonElement se : g.getAsJsonArray("specs")) {
					JsonObject sp = se.getAsJsonObject();
					JsonObject p = new JsonObject();
					p.addProperty("attr_id", "1");
					p.addProperty("goods_attr_id", s(sp, "id"));
					p.addProperty("goods_id", s(g, "goods_id"));
					p.addProperty("attr_value", s(sp, "label"));
					p.addProperty("goods_attr_price", s(sp, "price"));
					p.addProperty("goods_attr_format_price", "￥" + s(sp, "price"));
					p.addProperty("attr_price", money(Double.parseDouble(s(sp, "price")) - Double.parseDouble(s(g, "shop_price"))));
					p.addProperty("attr_price_desc", s(sp, "price_desc"));
					pounds.add(p);
				}
				row.add("available_pounds", pounds);
			}
			list.add(row);
		}
		JsonObject d = new JsonObject();
		d.add("goods_list", list);
		d.add("total", total(req, uid));
		return ShopState.ok(d);
	}

	/** cart_goods: a JSON array of {id, number, spec, rec_id}; each names a row of this user's cart. */
	static Object cartUpdate(Req req, JsonObject user) {
		String uid = s(user, "id");
		for (JsonElement e : JsonParser.parseString(req.p("cart_goods")).getAsJsonArray()) {
			JsonObject c = e.getAsJsonObject();
			JsonObject row = null;
			for (JsonElement re : userCart(req, uid)) {
				JsonObject r = re.getAsJsonObject();
				boolean byRec = c.has("rec_id") && s(c, "rec_id").equals(s(r, "rec_id"));
				boolean byGoods = !c.has("rec_id") && s(c, "id").equals(s(r, "goods_id")) && s(c, "spec").equals(s(r, "spec"));
				if (byRec || byGoods) {
					row = r;
				}
			}
			if (row == null) {
				return ShopState.fail("购物车中没有此商品");
			}
			JsonObject g = req.st.find("goods", "goods_id", s(row, "goods_id"));
			String spec = s(c, "spec");
			row.addProperty("goods_number", String.valueOf(Integer.parseInt(s(c, "number"))));
			row.addProperty("spec", spec);
			row.addProperty("goods_price", unitPrice(g, spec));
		}
		JsonObject d = new JsonObject();
		d.add("total", total(req, uid));
		return ShopState.ok(d);
	}

	static Object cartDelete(Req req, JsonObject user) {
		String uid = s(user, "id");
		List<String> ids = Arrays.asList(req.p("rec_ids").split(","));
		for (Iterator<JsonElement> it = req.st.table("carts").iterator(); it.hasNext();) {
			JsonObject r = it.next().getAsJsonObject();
			if (s(r, "user_id").equals(uid) && ids.contains(s(r, "rec_id"))) {
				it.remove();
			}
		}
		JsonObject d = new JsonObject();
		d.add("total", total(req, uid));
		return ShopState.ok(d);
	}
}
