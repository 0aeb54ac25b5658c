/*
 * Part of the shop server stand-in: ordering (one-step buy), payment and the payment callback.
 * /onestepbuy act=buy (buy now) or act=cartbuy (chosen cart rows) opens the user's checkout (table
 * "checkouts", one row a user: the goods lines and the cart rows they came from); the other acts
 * offer the options of that checkout, and act=done turns it into an order row: unpaid, or paid at
 * once from the balance or as cash on delivery. /payment hands out what a payment SDK needs for an
 * unpaid order, and /user/myorder act=pay_callback marks it paid.
 */
package com.obsalio.stub;

import static com.obsalio.stub.ShopState.money;
import static com.obsalio.stub.ShopState.s;
import static com.obsalio.stub.ShopState.uid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class OrderRoutes {
	static final String SHIPPING_DOOR = "3";
	static final String PAY_COD = "3";

	static void register(ShopServer s) {
		s.route("/onestepbuy", "buy", ShopState.signedIn(OrderRoutes::buy));
		s.route("/onestepbuy", "cartbuy", ShopState.signedIn(OrderRoutes::cartbuy));
		s.route("/onestepbuy", "getGroupGoods", ShopState.signedIn(OrderRoutes::groupGoods));
		s.route("/onestepbuy", "getPackList", ShopState.signedIn(OrderRoutes::packList));
		s.route("/onestepbuy", "getBonusList", ShopState.signedIn(OrderRoutes::bonusList));
		s.route("/onestepbuy", "getPaymentList", ShopState.signedIn(OrderRoutes::paymentList));
		s.route("/onestepbuy", "getShippingList", ShopState.signedIn(OrderRoutes::shippingList));
		s.route("/onestepbuy", "getShippingTime", ShopState.signedIn(OrderRoutes::shippingTime));
		s.route("/onestepbuy", "checkShippingTime", ShopState.signedIn(OrderRoutes::checkShippingTime));
		s.route("/onestepbuy", "done", ShopState.signedIn(OrderRoutes::done));
		s.route("/payment", ShopState.signedIn(OrderRoutes::payment));
		s.route("/user/myorder", "pay_callback", ShopState.signedIn(OrderRoutes::payCallback));
	}

	static BigDecimal num(String v) {
		return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
	}

	// The checkout.

	static JsonObject checkout(Req req, JsonObject user) {
		return req.st.find("checkouts", "user_id", uid(user));
	}

	static BigDecimal goodsAmount(JsonObject checkout) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonElement e : checkout.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			sum = sum.add(num(s(g, "goods_price")).multiply(num(s(g, "goods_number"))));
		}
		return sum;
	}

	/** One goods line of an order, priced as the cart prices it. */
	static JsonObject line(JsonObject g, String spec, int number, String price) {
		JsonObject specRow = GoodsRoutes.spec(g, spec);
		JsonObject line = new JsonObject();
		line.addProperty("goods_id", s(g, "goods_id"));
		line.addProperty("goods_name", s(g, "name"));
		line.addProperty("goods_thumb", s(g, "img"));
		line.addProperty("goods_number", String.valueOf(number));
		line.addProperty("goods_price", price);
		line.addProperty("goods_attr", specRow != null ? s(specRow, "label") : s(g, "good_unit"));
		line.addProperty("goods_attr_id", spec);
		line.addProperty("goods_type", s(g, "goods_type"));
		return line;
	}

	/** Opens the checkout of {@code lines} and answers with its goods, balance, address and invoice. */
	static Object open(Req req, JsonObject user, JsonArray lines, JsonArray recIds) {
		JsonObject checkout = checkout(req, user);
		if (checkout != null) {
			req.st.table("checkouts").remove(checkout);
		}
		checkout = new JsonObject();
		checkout.addProperty("user_id", uid(user));
		checkout.add("goods", lines);
		checkout.add("rec_ids", recIds);
		req.st.table("checkouts").add(checkout);

		JsonArray goodsList = new JsonArray();
		for (JsonElement e : lines) {
			JsonObject l = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			row.addProperty("goods_id", s(l, "goods_id"));
			row.addProperty("goods_name", s(l, "goods_name"));
			row.addProperty("goods_number", Integer.parseInt(s(l, "goods_number")));
			row.addProperty("goods_thumb", req.st.img(s(l, "goods_thumb"), req.server.baseUrl()));
			row.addProperty("goods_price", s(l, "goods_price"));
			row.addProperty("subtotal", money(num(s(l, "goods_price")).multiply(num(s(l, "goods_number")))));
			row.addProperty("goods_attr_desc", s(l, "goods_attr"));
			goodsList.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("goods_list", goodsList);
		data.addProperty("your_surplus", s(user, "money").isEmpty() ? "0.00" : s(user, "money"));
		data.add("consignee", consignee(defaultAddress(req, user)));
		// The default way for an address is door delivery; its fee.
		data.addProperty("shipping_fee", s(req.st.find("shipping_ways", "shipping_id", SHIPPING_DOOR), "shipping_fee"));
		data.addProperty("allow_use_bonus", bonuses(req, user, goodsAmount(checkout)).size() > 0 ? "1" : "0");
		data.addProperty("can_invoice", s(req.st.data.getAsJsonObject("payments"), "can_invoice"));
		data.addProperty("goods_amount", money(goodsAmount(checkout)));
		return ShopState.ok(data);
	}

	static Object buy(Req req, JsonObject user) {
		JsonObject g = req.st.find("goods", "goods_id", req.p("id"));
		if (g == null) {
			return ShopState.fail("商品不存在");
		}
		int number = req.pInt("number", 1);
		String spec = req.p("spec");
		if (number > GoodsRoutes.stock(g, spec)) {
			return ShopState.fail("库存不足");
		}
		JsonArray lines = new JsonArray();
		lines.add(line(g, spec, number, GoodsRoutes.unitPrice(g, spec)));
		JsonObject gift = req.p("gift").isEmpty() ? null : req.st.find("goods", "goods_id", req.p("gift"));
		if (gift != null) {
			lines.add(line(gift, "", 1, "0.00"));
		}
		return open(req, user, lines, new JsonArray());
	}

	/** cart_goods: [{id, number, spec}] of the chosen cart rows. */
	static Object cartbuy(Req req, JsonObject user) {
		JsonArray lines = new JsonArray();
		JsonArray recIds = new JsonArray();
		JsonArray chosen = req.p("cart_goods").isEmpty() ? new JsonArray()
				: JsonParser.parseString(req.p("cart_goods")).getAsJsonArray();
		for (JsonElement c : chosen) {
			JsonObject pick = c.getAsJsonObject();
			for (JsonElement e : req.st.table("carts")) {
				JsonObject row = e.getAsJsonObject();
				if (s(row, "user_id").equals(uid(user)) && s(row, "goods_id").equals(s(pick, "id"))
						&& s(row, "spec").equals(s(pick, "spec"))) {
					JsonObject g = req.st.find("goods", "goods_id", s(row, "goods_id"));
					int number = Integer.parseInt(s(row, "goods_number"));
					if (number > GoodsRoutes.stock(g, s(row, "spec"))) {
						return ShopState.fail("库存不足");
					}
					lines.add(line(g, s(row, "spec"), number, s(row, "goods_price")));
					recIds.add(s(row, "rec_id"));
				}
			}
		}
		if (lines.size() == 0) {
			return ShopState.fail("购物车中没有商品");
		}
		return open(req, user, lines, recIds);
	}

	// Addresses (the "me" helper's table).

	static JsonObject defaultAddress(Req req, JsonObject user) {
		JsonObject first = null;
		for (JsonElement e : req.st.table("addresses")) {
			JsonObject a = e.getAsJsonObject();
			if (s(a, "user_id").equals(uid(user))) {
				if ("1".equals(s(a, "default_address"))) {
					return a;
				}
				if (first == null) {
					first = a;
				}
			}
		}
		return first;
	}

	static JsonObject address(Req req, JsonObject user, String id) {
		JsonObject a = req.st.find("addresses", "id", id);
		return a != null && s(a, "user_id").equals(uid(user)) ? a : null;
	}

	static JsonObject consignee(JsonObject a) {
		JsonObject c = new JsonObject();
		if (a == null) {
			return c;
		}
		c.addProperty("address_id", s(a, "id"));
		c.addProperty("consignee", s(a, "consignee"));
		c.addProperty("tel", s(a, "phone"));
		for (String key : new String[] { "country_name", "province_name", "city_name", "district_name",
				"address", "condo", "sign_building" }) {
			c.addProperty(key, s(a, key));
		}
		return c;
	}

	static String fullAddress(JsonObject a) {
		return s(a, "province_name") + s(a, "city_name") + s(a, "district_name") + s(a, "address")
				+ s(a, "sign_building") + s(a, "condo");
	}

	// Options of the checkout.

	static Object groupGoods(Req req, JsonObject user) {
		JsonArray out = new JsonArray();
		for (JsonElement e : req.st.table("group_goods")) {
			JsonObject g = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			for (String key : new String[] { "group_id", "goods_id", "goods_name", "short_name", "goods_price",
					"base_number" }) {
				row.addProperty(key, s(g, key));
			}
			row.addProperty("formated_goods_price", "￥" + s(g, "goods_price"));
			row.addProperty("goods_img", req.st.img(s(g, "img"), req.server.baseUrl()));
			row.addProperty("goods_thumb", req.st.img(s(g, "img"), req.server.baseUrl()));
			out.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("group_goods", out);
		return ShopState.ok(data);
	}

	static Object packList(Req req, JsonObject user) {
		if (checkout(req, user) == null) {
			return ShopState.fail("不是从购物车过来的购物");
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : req.st.table("packs")) {
			JsonObject p = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			for (String key : new String[] { "pack_id", "pack_name", "pack_type", "pack_desc" }) {
				row.addProperty(key, s(p, key));
			}
			row.addProperty("pack_img", req.st.img(s(p, "img"), req.server.baseUrl()));
			row.addProperty("pack_fee", "0.00");
			row.addProperty("format_pack_fee", "免费");
			out.add(row);
		}
		JsonObject reply = ShopState.status(true, null);
		reply.add("data", out);
		return reply;
	}

	/** The user's unused, current coupons that the checkout's goods amount reaches. */
	static JsonArray bonuses(Req req, JsonObject user, BigDecimal goodsAmount) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JsonArray out = new JsonArray();
		for (JsonElement e : req.st.table("bonuses")) {
			JsonObject b = e.getAsJsonObject();
			if (s(b, "user_id").equals(uid(user)) && !"1".equals(s(b, "used"))
					&& s(b, "use_startdate").compareTo(today) <= 0 && s(b, "use_enddate").compareTo(today) >= 0
					&& num(s(b, "min_goods_amount")).compareTo(goodsAmount) <= 0) {
				out.add(b);
			}
		}
		return out;
	}

	static Object bonusList(Req req, JsonObject user) {
		JsonObject checkout = checkout(req, user);
		if (checkout == null) {
			return ShopState.fail("不是从购物车过来的购物");
		}
		JsonArray rows = new JsonArray();
		for (JsonElement e : bonuses(req, user, goodsAmount(checkout))) {
			JsonObject b = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			for (String key : new String[] { "bonus_id", "bonus_sn", "user_id", "type_name", "type_money",
					"min_goods_amount", "use_startdate", "use_enddate" }) {
				row.addProperty(key, s(b, key));
			}
			row.addProperty("bonus_money_formated", "￥" + s(b, "type_money"));
			row.addProperty("desc", b.has("desc") ? s(b, "desc") : "订单满" + s(b, "min_goods_amount") + "元可用");
			rows.add(row);
		}
		return ShopState.paged("bonus_list", rows, req.pInt("page", 1), 5);
	}

	/** Replies read by the option screens that test message == "succeed". */
	static JsonObject succeed(JsonObject data) {
		JsonObject reply = ShopState.ok(data);
		reply.addProperty("message", "succeed");
		return reply;
	}

	static Object paymentList(Req req, JsonObject user) {
		JsonObject payments = req.st.data.getAsJsonObject("payments");
		JsonObject list = new JsonObject();
		list.add("pay_online", payments.get("pay_online"));
		list.add("cod", payments.get("cod"));
		JsonObject data = new JsonObject();
		data.add("payment_list", list);
		return succeed(data);
	}

	static Object shippingList(Req req, JsonObject user) {
		if (address(req, user, req.p("address_id")) == null) {
			JsonObject reply = ShopState.fail("请先选择收货地址");
			reply.addProperty("erro_code", "请先选择收货地址");
			return reply;
		}
		JsonObject data = new JsonObject();
		data.add("shipping_list", req.st.table("shipping_ways"));
		return succeed(data);
	}

	// Send times: a slot of today is offered only while its start is lead_hours away or more.

	static JsonArray todaySlots(Req req) {
		JsonObject times = req.st.data.getAsJsonObject("shipping_times");
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		JsonArray out = new JsonArray();
		for (JsonElement e : times.getAsJsonArray("slots")) {
			if (e.getAsJsonObject().get("start").getAsInt() >= hour + times.get("lead_hours").getAsInt()) {
				out.add(e);
			}
		}
		return out;
	}

	static JsonArray slotsOut(JsonArray slots) {
		JsonArray out = new JsonArray();
		for (JsonElement e : slots) {
			JsonObject slot = new JsonObject();
			slot.addProperty("id", s(e.getAsJsonObject(), "id"));
			slot.addProperty("timechar", s(e.getAsJsonObject(), "timechar"));
			out.add(slot);
		}
		return out;
	}

	static Object shippingTime(Req req, JsonObject user) {
		JsonObject today = new JsonObject();
		today.add("shipping_times", slotsOut(todaySlots(req)));
		JsonObject later = new JsonObject();
		later.add("shipping_times", slotsOut(req.st.data.getAsJsonObject("shipping_times").getAsJsonArray("slots")));
		JsonArray days = new JsonArray();
		days.add(today);
		days.add(later);
		JsonObject data = new JsonObject();
		data.add("shipping_time", days);
		return ShopState.ok(data);
	}

	/** Why the slot {@code id} on {@code date} ("2026-12-01") can't be had, or null when it can. */
	static String timeRefusal(Req req, String id, String date) {
		Date day;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			f.setLenient(false);
			day = f.parse(date);
		} catch (Exception e) {
			return "请选择配送日期";
		}
		String d = new SimpleDateFormat("yyyy-MM-dd").format(day);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (d.compareTo(today) < 0) {
			return "配送日期已过，请重新选择";
		}
		JsonArray slots = d.equals(today) ? todaySlots(req)
				: req.st.data.getAsJsonObject("shipping_times").getAsJsonArray("slots");
		for (JsonElement e : slots) {
			if (s(e.getAsJsonObject(), "id").equals(id)) {
				return null;
			}
		}
		return "该时间段已不能配送，请重新选择";
	}

	static Object checkShippingTime(Req req, JsonObject user) {
		String refusal = timeRefusal(req, req.p("shipping_time[id]"), req.p("shipping_time[date]"));
		if (refusal != null) {
			return ShopState.fail(refusal);
		}
		JsonObject data = new JsonObject();
		data.addProperty("id", req.p("shipping_time[id]"));
		data.addProperty("date", req.p("shipping_time[date]"));
		return ShopState.ok(data);
	}

	// The order.

	static Object done(Req req, JsonObject user) {
		JsonObject checkout = checkout(req, user);
		if (checkout == null) {
			return ShopState.fail("购物车中没有商品");
		}
		JsonObject address = address(req, user, req.p("address_id"));
		if (address == null) {
			return ShopState.fail("请选择收货地址");
		}
		JsonObject way = req.st.find("shipping_ways", "shipping_id", req.p("shipping"));
		if (way == null) {
			return ShopState.fail("您必须选定一个配送方式");
		}
		boolean door = SHIPPING_DOOR.equals(s(way, "shipping_id"));
		if (!door && (req.p("pickup_name").isEmpty() || req.p("pickup_mobile").isEmpty())) {
			return ShopState.fail("请填写提货人姓名和电话");
		}
		String refusal = timeRefusal(req, req.p("shipping_time[id]"), req.p("shipping_time[date]"));
		if (refusal != null) {
			return ShopState.fail(refusal);
		}
		BigDecimal goodsAmount = goodsAmount(checkout);

		JsonArray groups = new JsonArray();
		BigDecimal groupAmount = BigDecimal.ZERO;
		for (JsonElement e : jsonArray(req.p("groupgoods"))) {
			JsonObject pick = e.getAsJsonObject();
			JsonObject g = findGroup(req, s(pick, "goods_id"), s(pick, "group_id"));
			if (g == null) {
				return ShopState.fail("配件不存在");
			}
			JsonObject row = new JsonObject();
			row.addProperty("goods_id", s(g, "goods_id"));
			row.addProperty("group_id", s(g, "group_id"));
			row.addProperty("goods_name", s(g, "goods_name"));
			row.addProperty("goods_price", s(g, "goods_price"));
			row.addProperty("goods_number", s(pick, "number"));
			groups.add(row);
			groupAmount = groupAmount.add(num(s(g, "goods_price")).multiply(num(s(pick, "number"))));
		}
		JsonArray packs = new JsonArray();
		for (JsonElement e : jsonArray(req.p("packgoods"))) {
			JsonObject pick = e.getAsJsonObject();
			JsonObject p = req.st.find("packs", "pack_id", s(pick, "pack_id"));
			if (p == null) {
				return ShopState.fail("配件不存在");
			}
			JsonObject row = new JsonObject();
			row.addProperty("pack_id", s(p, "pack_id"));
			row.addProperty("pack_name", s(p, "pack_name"));
			row.addProperty("pack_type", s(p, "pack_type"));
			row.addProperty("message", s(pick, "message"));
			packs.add(row);
		}

		JsonObject bonus = null;
		if (!req.p("bonus").isEmpty()) {
			for (JsonElement e : bonuses(req, user, goodsAmount)) {
				if (s(e.getAsJsonObject(), "bonus_id").equals(req.p("bonus"))) {
					bonus = e.getAsJsonObject();
				}
			}
			if (bonus == null) {
				return ShopState.fail("优惠券不可用");
			}
		}
		BigDecimal bonusMoney = bonus == null ? BigDecimal.ZERO : num(s(bonus, "type_money"));
		BigDecimal fee = num(s(way, "shipping_fee"));
		BigDecimal total = goodsAmount.add(groupAmount).add(fee).subtract(bonusMoney).max(BigDecimal.ZERO);

		boolean balance = "1".equals(req.p("use_surplus"));
		boolean cod = PAY_COD.equals(req.p("payment"));
		BigDecimal userMoney = num(s(user, "money"));
		if (balance && userMoney.compareTo(total) < 0) {
			return ShopState.fail("余额不足");
		}

		JsonObject o = new JsonObject();
		String id = req.st.newId();
		o.addProperty("order_id", id);
		o.addProperty("order_sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
		o.addProperty("user_id", uid(user));
		o.addProperty("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		o.addProperty("status", balance || cod ? "paid" : "unpaid");
		o.addProperty("allow_comment", "0");
		o.addProperty("pay_code", balance ? "balance" : cod ? "cod" : "");
		o.addProperty("goods_amount", money(goodsAmount));
		o.addProperty("shipping_fee", money(fee));
		o.addProperty("bonus_money", money(bonusMoney));
		o.addProperty("bonus_id", bonus == null ? "" : s(bonus, "bonus_id"));
		o.addProperty("pack_amount", money(groupAmount));
		o.addProperty("surplus", money(balance ? total : BigDecimal.ZERO));
		o.addProperty("order_amount", money(balance ? BigDecimal.ZERO : total));
		o.addProperty("address_id", s(address, "id"));
		o.addProperty("consignee", door ? s(address, "consignee") : req.p("pickup_name"));
		o.addProperty("mobile", door ? s(address, "phone") : req.p("pickup_mobile"));
		o.addProperty("my_mobile", req.p("my_mobile"));
		o.addProperty("address", door ? fullAddress(address) : s(way, "shipping_desc"));
		o.addProperty("shipping_id", s(way, "shipping_id"));
		o.addProperty("shipping_name", s(way, "shipping_name"));
		o.addProperty("best_time", req.p("shipping_time[date]") + " " + req.p("shipping_time[timestr]"));
		o.addProperty("postscript", req.p("postscript"));
		o.addProperty("inv_payee", req.p("invoice"));
		o.addProperty("baomi", "1".equals(req.p("baomi")) && !cod ? "1" : "0");
		o.add("goods", checkout.getAsJsonArray("goods"));
		o.add("packs", packs);
		o.add("groups", groups);
		req.st.table("orders").add(o);

		if (balance) {
			user.addProperty("money", money(userMoney.subtract(total)));
			JsonObject log = new JsonObject();
			log.addProperty("user_id", uid(user));
			log.addProperty("change_time", s(o, "order_time"));
			log.addProperty("change_desc", "订单支付，订单号" + s(o, "order_sn"));
			log.addProperty("user_money", money(total.negate()));
			log.addProperty("pay_points", "0");
			req.st.table("money_logs").add(log);
		}
		if (bonus != null) {
			bonus.addProperty("used", "1");
		}
		JsonArray carts = req.st.table("carts");
		for (JsonElement rec : checkout.getAsJsonArray("rec_ids")) {
			JsonObject row = req.st.find("carts", "rec_id", rec.getAsString());
			if (row != null) {
				carts.remove(row);
			}
		}
		req.st.table("checkouts").remove(checkout);

		JsonObject order = new JsonObject();
		order.addProperty("order_id", id);
		order.addProperty("order_sn", s(o, "order_sn"));
		order.addProperty("order_amount", s(o, "order_amount"));
		JsonObject data = new JsonObject();
		data.add("order", order);
		if (!balance && !cod) {
			data.add("payment_list", req.st.data.getAsJsonObject("payments").get("online"));
		}
		return ShopState.ok(data);
	}

	static JsonArray jsonArray(String text) {
		return text.isEmpty() ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();
	}

	static JsonObject findGroup(Req req, String goodsId, String groupId) {
		for (JsonElement e : req.st.table("group_goods")) {
			JsonObject g = e.getAsJsonObject();
			if (s(g, "goods_id").equals(goodsId) && s(g, "group_id").equals(groupId)) {
				return g;
			}
		}
		return null;
	}

	// Payment.

	/** The user's order {@code order_id} while it waits for payment, or null. */
	static JsonObject unpaid(Req req, JsonObject user) {
		JsonObject o = req.st.find("orders", "order_id", req.p("order_id"));
		return o != null && s(o, "user_id").equals(uid(user)) && "unpaid".equals(s(o, "status")) ? o : null;
	}

	static Object payment(Req req, JsonObject user) {
		JsonObject o = unpaid(req, user);
		if (o == null) {
			return ShopState.fail("订单不存在或已支付");
		}
		String nonce = UUID.randomUUID().toString().replace("-", "");
		JsonObject data = new JsonObject();
		String type = req.p("paytype");
		if ("alipay".equals(type)) {
			data.addProperty("subject", "订单" + s(o, "order_sn"));
			data.addProperty("body", s(o.getAsJsonArray("goods").get(0).getAsJsonObject(), "goods_name"));
			data.addProperty("total_fee", s(o, "order_amount"));
			data.addProperty("notify_url", req.server.baseUrl() + "/app-api/?url=/payment/notify");
			data.addProperty("seller", "ALIPAY_SELLER_PLACEHOLDER");
			data.addProperty("out_trade_no", s(o, "order_sn"));
		} else if ("wx_new_qrcode".equals(type)) {
			data.addProperty("appid", "WX_APP_ID_PLACEHOLDER");
			data.addProperty("partnerid", "WX_PARTNER_ID_PLACEHOLDER");
			data.addProperty("prepayid", "wx" + s(o, "order_sn") + nonce.substring(0, 8));
			data.addProperty("noncestr", nonce);
			data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			data.addProperty("package", "Sign=WXPay");
			data.addProperty("sign", Integer.toHexString((s(o, "order_sn") + nonce).hashCode()).toUpperCase());
		} else if ("upop".equals(type)) {
			data.addProperty("tn", s(o, "order_sn") + nonce.substring(0, 8));
		} else {
			return ShopState.fail("不支持的支付方式");
		}
		o.addProperty("pay_code", type);
		return ShopState.ok(data);
	}

	static Object payCallback(Req req, JsonObject user) {
		JsonObject o = unpaid(req, user);
		if (o == null) {
			return ShopState.fail("订单不存在或已支付");
		}
		o.addProperty("status", "paid");
		o.addProperty("pay_code", req.p("paytype"));
		o.addProperty("money_paid", s(o, "order_amount"));
		JsonObject data = new JsonObject();
		data.addProperty("order_id", s(o, "order_id"));
		data.addProperty("order_status", "paid");
		return ShopState.ok(data);
	}
}
