/*
 * Part of the shop server stand-in: the courier's deliveries.
 *
 * courier_orders rows (seeded): order_id, order_sn, user_id (the shopper), courier_id, state
 * ("shipping" | "finished" | "abnormal"), error ("" or the abnormal type: "7" damaged,
 * "8" customer lost, "3" cancelled), error_note, finish_date ("2026-12-15"), add_time,
 * shipping_time, pay_name, paid ("1"/"0"), shipping_name, consignee, consignee_mobile,
 * consignee_addr, postscript, inv_payee, bonus, shipping_fee, surplus, goods [{goods_id,
 * goods_name, goods_thumb (image name), goods_number, goods_price, goods_attr, goods_attr_id,
 * goods_pound, good_unit}], extras (gifts for the amount spent) [{goods_id, goods_name,
 * goods_thumb, goods_number, goods_price, market_price}], packs [{pack_id, pack_name, pack_fee,
 * pack_desc, pack_img}]. /gps keeps each courier's last fix in courier_gps {user_id, gps, time}.
 */
package com.obsalio.stub;

import static com.obsalio.stub.ShopState.money;
import static com.obsalio.stub.ShopState.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Every route reads or changes rows of the shared courier_orders table in place, so a sign-off or
 * an abnormal report is what the next list or detail request sees; all money is summed as
 * BigDecimal and only turned into text through ShopState.money.
 */
public class CourierRoutes {
	/** Orders a page, as DeliveryActivity expects (fewer than 10 ends the list). */
	static final int PAGE = 10;

	/**
	 * orderList receives the user through ShopState.signedIn, and the three per-order routes go
	 * through order, which hands them the matching row. /gps has no session wrapper and names the
	 * courier by its user_id parameter instead.
	 */
	static void register(ShopServer s) {
		s.route("/distribution", "order_list", ShopState.signedIn(CourierRoutes::orderList));
		s.route("/distribution", "order_detail", order(CourierRoutes::orderDetail));
		s.route("/distribution", "affirm_received", order(CourierRoutes::affirmReceived));
		s.route("/distribution", "act_order_error", order(CourierRoutes::orderError));
		s.route("/gps", CourierRoutes::gps);
	}

	/** {@code route} on the request's order_id among this courier's orders; "订单不存在" when it isn't one. */
	static ShopServer.Route order(ShopState.RowRoute route) {
		return ShopState.ownRow("courier_orders", "order_id", "order_id", "courier_id", "订单不存在", route);
	}

	/** The reply readers take: status, and "succeed" as the top-level message. */
	static JsonObject ok(JsonElement data) {
		JsonObject reply = ShopState.ok(data);
		reply.addProperty("message", "succeed");
		return reply;
	}

	/** Lists: status 1 shipping, 2 finished today, 4 finished (selectdate y-M-d filters by the day it
	 * was finished), 3 abnormal (error filters by type), 5 every order matching keywords. */
	static Object orderList(Req req, JsonObject user) {
		String status = req.p("status");
		String error = req.p("error");
		// An empty or malformed selectdate gives null here, and under status 4 that lists every
		// finished order of the courier.
		LocalDate day = date(req.p("selectdate"));
		// Trimmed and checked below, so a blank search under status 5 returns nothing rather than
		// every order, since every text contains the empty string.
		String keywords = req.p("keywords").trim();
		JsonArray rows = new JsonArray();
		for (JsonElement e : req.st.table("courier_orders")) {
			JsonObject o = e.getAsJsonObject();
			// Rows of other couriers are dropped before any status test, so every list holds only
			// the signed-in courier's orders.
			if (!s(o, "courier_id").equals(user.get("id").getAsString())) {
				continue;
			}
			String state = s(o, "state");
			boolean take;
			if ("1".equals(status)) {
				take = state.equals("shipping");
			} else if ("2".equals(status)) {
				// "Today" is the server's LocalDate.now(); a finish_date that does not parse gives
				// null, which never equals it.
				take = state.equals("finished") && LocalDate.now().equals(date(s(o, "finish_date")));
			} else if ("4".equals(status)) {
				// Both sides go through date, so selectdate "2026-12-3" matches a finish_date of
				// "2026-12-03".
				take = state.equals("finished") && (day == null || day.equals(date(s(o, "finish_date"))));
			} else if ("3".equals(status)) {
				// An empty error lists every abnormal order; otherwise it must equal the stored
				// type exactly, e.g. "7" lists only damaged ones.
				take = state.equals("abnormal") && (error.isEmpty() || error.equals(s(o, "error")));
			} else if ("5".equals(status)) {
				// Status 5 ignores state, so shipping, finished and abnormal rows can all match
				// the keywords.
				take = !keywords.isEmpty() && matches(o, keywords);
			} else {
				// Any other status, including none at all, yields an empty list.
				take = false;
			}
			if (take) {
				rows.add(row(req, o));
			}
		}
		// A page below 1 is raised to 1, so page 0 or -3 returns the first page.
		int page = Math.max(1, req.pInt("page", 1));
		JsonObject data = new JsonObject();
		// The requested error type is echoed back as order_type, empty when none was sent.
		data.addProperty("order_type", error);
		// All matches are collected before slicing, so paginated is given the full count rather
		// than the size of the returned page.
		data.add("order_list", ShopState.slice(rows, page, PAGE));
		JsonObject reply = ok(data);
		reply.add("paginated", ShopState.paginated(rows.size(), page, PAGE));
		return reply;
	}

	/**
	 * Builds the detail from the row alone: extras, goods and packs become three arrays, and every
	 * amount is recomputed from the row's prices, so the totals agree with the lists.
	 */
	static Object orderDetail(Req req, JsonObject user, JsonObject o) {
		String base = req.server.baseUrl();
		JsonArray ext = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("extras")) {
			JsonObject x = e.getAsJsonObject();
			JsonObject r = new JsonObject();
			r.addProperty("rec_id", s(x, "goods_id"));
			r.addProperty("goods_sn", "SN" + s(x, "goods_id"));
			r.addProperty("goods_name", s(x, "goods_name"));
			r.addProperty("goods_number", s(x, "goods_number"));
			r.addProperty("goods_price", s(x, "goods_price"));
			r.addProperty("market_price", s(x, "market_price"));
			// Subtotal is price times quantity, e.g. goods_price "12.50" and goods_number "2" give
			// 25.00 before money formats it.
			r.addProperty("subtotal", money(new BigDecimal(s(x, "goods_price")).multiply(new BigDecimal(s(x, "goods_number")))));
			r.addProperty("goods_thumb", req.st.img(s(x, "goods_thumb"), base));
			ext.add(r);
		}
		JsonArray goods = new JsonArray();
		int rec = 1;
		for (JsonElement e : o.getAsJsonArray("goods")) {
			JsonObject x = e.getAsJsonObject();
			JsonObject r = new JsonObject();
			// The counter is appended as text, so the second item of order 42 gets rec_id "422".
			r.addProperty("rec_id", s(o, "order_id") + rec++);
			r.addProperty("goods_id", s(x, "goods_id"));
			r.addProperty("goods_name", s(x, "goods_name"));
			r.addProperty("goods_sn", "SN" + s(x, "goods_id"));
			// market_price repeats goods_price, so no item in this list shows a discount.
			r.addProperty("market_price", s(x, "goods_price"));
			r.addProperty("goods_number", s(x, "goods_number"));
			r.addProperty("goods_price", s(x, "goods_price"));
			r.addProperty("goods_attr", s(x, "goods_attr"));
			r.addProperty("subtotal", money(new BigDecimal(s(x, "goods_price")).multiply(new BigDecimal(s(x, "goods_number")))));
			r.addProperty("goods_thumb", req.st.img(s(x, "goods_thumb"), base));
			r.addProperty("is_gift", "0");
			r.addProperty("goods_attr_number", s(x, "goods_pound").isEmpty() ? "" : s(x, "goods_pound") + "磅");
			r.addProperty("goods_attr_id", s(x, "goods_attr_id"));
			r.addProperty("goods_attr_desc", "");
			goods.add(r);
		}
		JsonArray packs = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("packs")) {
			JsonObject x = e.getAsJsonObject();
			JsonObject r = new JsonObject();
			r.addProperty("pack_id", s(x, "pack_id"));
			r.addProperty("pack_name", s(x, "pack_name"));
			r.addProperty("pack_fee", s(x, "pack_fee"));
			r.addProperty("pack_desc", s(x, "pack_desc"));
			r.addProperty("pack_img", req.st.img(s(x, "pack_img"), base));
			r.addProperty("pack_type", "1");
			packs.add(r);
		}
		BigDecimal goodsAmount = goodsAmount(o);
		BigDecimal packFee = packFee(o);
		// new BigDecimal throws NumberFormatException on an empty or non-numeric string, so
		// shipping_fee, bonus and surplus must hold numbers in every row.
		BigDecimal shipping = new BigDecimal(s(o, "shipping_fee"));
		BigDecimal bonus = new BigDecimal(s(o, "bonus"));
		BigDecimal surplus = new BigDecimal(s(o, "surplus"));
		BigDecimal total = total(o);
		// Example: goods 50.00, shipping 5.00 and packs 3.00 give a total of 58.00; a bonus of
		// 10.00 and a surplus of 8.00 leave 40.00 due. When paid, money_paid is 40.00 and
		// order_amount 0.00; when unpaid, the two swap.
		BigDecimal due = total.subtract(bonus).subtract(surplus);
		boolean paid = "1".equals(s(o, "paid"));
		BigDecimal moneyPaid = paid ? due : BigDecimal.ZERO;
		BigDecimal amount = paid ? BigDecimal.ZERO : due;
		String state = s(o, "state");
		JsonObject order = new JsonObject();
		order.addProperty("order_id", s(o, "order_id"));
		order.addProperty("order_sn", s(o, "order_sn"));
		order.addProperty("user_id", s(o, "user_id"));
		// Shipping and finished orders both show 已确认 here; only shipping_status tells them apart,
		// with finished falling to 已收货.
		order.addProperty("order_status", state.equals("abnormal") ? "异常" : "已确认");
		order.addProperty("shipping_status", state.equals("shipping") ? "配送中"
				: state.equals("abnormal") ? "异常" : "已收货");
		order.addProperty("pay_status", paid ? "已付款" : "未付款");
		order.addProperty("consignee", s(o, "consignee"));
		order.addProperty("address", s(o, "consignee_addr"));
		order.addProperty("tel", s(o, "consignee_mobile"));
		order.addProperty("email", "");
		order.addProperty("order_amount", money(amount));
		order.addProperty("money_paid", money(moneyPaid));
		order.addProperty("best_time", s(o, "shipping_time"));
		order.addProperty("sign_building", "");
		order.addProperty("postscript", s(o, "postscript"));
		order.addProperty("shipping_name", s(o, "shipping_name"));
		order.addProperty("how_oos", "");
		order.addProperty("goods_amount", money(goodsAmount));
		order.addProperty("ship_time_content", s(o, "shipping_time"));
		order.addProperty("inv_type", s(o, "inv_payee"));
		order.addProperty("condo", "");
		order.addProperty("pay_name", s(o, "pay_name"));
		order.addProperty("batchnum", "");
		order.addProperty("total_fee", money(total));
		order.addProperty("formated_goods_amount", "￥" + money(goodsAmount));
		// Discount, tax, insurance, payment, card and points fees are always ￥0.00, which is why
		// total_fee is only goods, shipping and packs.
		order.addProperty("formated_discount", "￥0.00");
		order.addProperty("formated_tax", "￥0.00");
		order.addProperty("formated_shipping_fee", "￥" + money(shipping));
		order.addProperty("formated_insure_fee", "￥0.00");
		order.addProperty("formated_pay_fee", "￥0.00");
		order.addProperty("formated_pack_fee", "￥" + money(packFee));
		order.addProperty("formated_card_fee", "￥0.00");
		order.addProperty("formated_total_fee", "￥" + money(total));
		order.addProperty("formated_money_paid", "￥" + money(moneyPaid));
		order.addProperty("formated_bonus", "￥" + money(bonus));
		order.addProperty("formated_integral_money", "￥0.00");
		order.addProperty("formated_surplus", "￥" + money(surplus));
		order.addProperty("formated_order_amount", "￥" + money(amount));
		order.addProperty("formated_add_time", s(o, "add_time"));
		order.addProperty("allow_update_address", "0");
		order.addProperty("exist_real_goods", "1");
		order.addProperty("pay_online", "");
		order.addProperty("how_oos_name", "");
		order.addProperty("how_surplus_name", "");
		order.addProperty("address_info", s(o, "consignee_addr"));
		order.add("pack_list", packs);
		JsonObject data = new JsonObject();
		data.add("ext_goods_list", ext);
		data.add("goods_list", goods);
		data.add("order", order);
		return ok(data);
	}

	/** Signs an order off: a shipping order, or an abnormal one that isn't cancelled, is finished today. */
	static Object affirmReceived(Req req, JsonObject user, JsonObject o) {
		// Uses the same rule as the list's button: shipping orders and abnormal ones with a type
		// other than "3" can be signed off, while finished and cancelled ones fail.
		if (!"affirm_received".equals(handler(o))) {
			return ShopState.fail("该订单不能签收");
		}
		// error and error_note are left in place, so a signed-off order that was abnormal keeps
		// its note in the finished lists.
		o.addProperty("state", "finished");
		// Stored as yyyy-MM-dd, which date parses back, so the order appears under status 2 for
		// the rest of the server's day.
		o.addProperty("finish_date", LocalDate.now().toString());
		return ok(null);
	}

	/** Reports a shipping order abnormal: error 7 damaged, 8 customer lost, 3 cancelled, with a note. */
	static Object orderError(Req req, JsonObject user, JsonObject o) {
		String error = req.p("error");
		// Only shipping orders qualify, so an order already marked abnormal cannot be given
		// another type; the state is checked before the type.
		if (!s(o, "state").equals("shipping")) {
			return ShopState.fail("该订单不能加入异常");
		}
		if (!error.equals("7") && !error.equals("8") && !error.equals("3")) {
			return ShopState.fail("异常类型错误");
		}
		o.addProperty("state", "abnormal");
		o.addProperty("error", error);
		// The note is not required and may be stored empty.
		o.addProperty("error_note", req.p("note"));
		return ok(null);
	}

	/** Keeps the courier's last fix ("latitude,longitude"). */
	static Object gps(Req req) {
		// No session is checked here: the caller names the courier, and only users whose
		// distribution is "1" are accepted.
		JsonObject user = req.st.find("users", "id", req.p("user_id"));
		if (user == null || !"1".equals(s(user, "distribution"))) {
			return ShopState.fail("配送员不存在");
		}
		// The fix is stored as sent, without parsing the latitude or longitude.
		if (req.p("gps").isEmpty()) {
			return ShopState.fail("定位为空");
		}
		// Keeps one row per courier: an existing row is updated in place and a new one is added
		// only once, so repeated calls overwrite the last fix rather than append to it.
		JsonObject fix = req.st.find("courier_gps", "user_id", req.p("user_id"));
		if (fix == null) {
			fix = new JsonObject();
			fix.addProperty("user_id", req.p("user_id"));
			req.st.table("courier_gps").add(fix);
		}
		fix.addProperty("gps", req.p("gps"));
		fix.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		return ok(null);
	}

	/** What the row's sign-off button does: "affirm_received", "" (none) or the text it shows. */
	static String handler(JsonObject o) {
		// Examples: abnormal with error "7" still gives "affirm_received", so a damaged order can
		// be signed off; error "3" gives the label 已取消; a finished order gives "".
		String state = s(o, "state");
		if (state.equals("shipping")) {
			return "affirm_received";
		}
		if (state.equals("abnormal")) {
			return s(o, "error").equals("3") ? "已取消" : "affirm_received";
		}
		return "";
	}

	/** One order of a list, in the shape DeliveryActivity, SearchOrderActivity and parseAbnormalOrder read. */
	static JsonObject row(Req req, JsonObject o) {
		JsonObject r = new JsonObject();
		r.addProperty("order_id", s(o, "order_id"));
		r.addProperty("order_sn", s(o, "order_sn"));
		r.addProperty("pay_name", s(o, "pay_name"));
		r.addProperty("consignee", s(o, "consignee"));
		r.addProperty("consignee_mobile", s(o, "consignee_mobile"));
		r.addProperty("consignee_addr", s(o, "consignee_addr"));
		r.addProperty("order_handler", handler(o));
		r.addProperty("shipping_time", s(o, "shipping_time"));
		int count = 0;
		JsonArray goods = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("goods")) {
			JsonObject x = e.getAsJsonObject();
			// total_count sums goods_number over all lines, e.g. 2 and 3 give "5";
			// Integer.parseInt throws on a value such as "1.5".
			count += Integer.parseInt(s(x, "goods_number"));
			JsonObject g = new JsonObject();
			g.addProperty("goods_thumb", req.st.img(s(x, "goods_thumb"), req.server.baseUrl()));
			g.addProperty("goods_name", s(x, "goods_name"));
			g.addProperty("goods_number", s(x, "goods_number"));
			g.addProperty("goods_attr_id", s(x, "goods_attr_id"));
			g.addProperty("goods_attr", s(x, "goods_attr"));
			g.addProperty("goods_pound", s(x, "goods_pound"));
			g.addProperty("goods_format_pound", s(x, "goods_pound").isEmpty() ? "" : s(x, "goods_pound") + "磅");
			g.addProperty("good_unit", s(x, "good_unit"));
			// Empty when there is no attribute; otherwise goods_attr "X" at goods_price "99.00"
			// gives "X ￥99.00".
			g.addProperty("attr_price_desc", s(x, "goods_attr").isEmpty() ? "" : s(x, "goods_attr") + " ￥" + s(x, "goods_price"));
			goods.add(g);
		}
		r.addProperty("total_count", String.valueOf(count));
		// This is the full cost before bonus and surplus, so it can differ from the amount the
		// detail page shows as due.
		r.addProperty("total_fee", "￥" + money(total(o)));
		// "1" exactly when orderError would accept the order, since both test for the shipping
		// state.
		r.addProperty("available_add_err", s(o, "state").equals("shipping") ? "1" : "0");
		r.addProperty("error_note", s(o, "error_note"));
		r.add("order_goods", goods);
		return r;
	}

	/**
	 * Searches one space-joined text of the order number, consignee fields and goods names for the
	 * keywords as a single substring, case-sensitive. Because of the joins, a query can run across
	 * fields, e.g. the end of the consignee name, a space and the start of the mobile number.
	 */
	static boolean matches(JsonObject o, String keywords) {
		String text = s(o, "order_sn") + " " + s(o, "consignee") + " " + s(o, "consignee_mobile") + " "
				+ s(o, "consignee_addr");
		for (JsonElement e : o.getAsJsonArray("goods")) {
			text += " " + s(e.getAsJsonObject(), "goods_name");
		}
		return text.contains(keywords);
	}

	/**
	 * Price times quantity, summed over the goods lines; an order with no goods gives 0.
	 */
	static BigDecimal goodsAmount(JsonObject o) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonElement e : o.getAsJsonArray("goods")) {
			JsonObject x = e.getAsJsonObject();
			sum = sum.add(new BigDecimal(s(x, "goods_price")).multiply(new BigDecimal(s(x, "goods_number"))));
		}
		return sum;
	}

	/**
	 * An order with no packs gives 0.
	 */
	static BigDecimal packFee(JsonObject o) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonElement e : o.getAsJsonArray("packs")) {
			sum = sum.add(new BigDecimal(s(e.getAsJsonObject(), "pack_fee")));
		}
		return sum;
	}

	/** Goods, shipping and packs: what the order costs. */
	static BigDecimal total(JsonObject o) {
		return goodsAmount(o).add(new BigDecimal(s(o, "shipping_fee"))).add(packFee(o));
	}

	/** A y-M-d date ("2026-12-3" or "2026-12-03"), or null when empty or not a date. */
	static LocalDate date(String text) {
		// A missing part (ArrayIndexOutOfBoundsException), a non-number (NumberFormatException) or
		// an impossible day such as "2026-2-30" (DateTimeException) are all RuntimeExceptions and
		// give null. Parts after the third are ignored, so "2026-12-03-x" still parses.
		String[] p = text.trim().split("-");
		try {
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

}
