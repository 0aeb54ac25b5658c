/*
 * Part of the shop server stand-in: the user's orders, their details and the actions on them.
 * Orders are the rows of the "orders" table (seeded, and made by the one-step buy); their status
 * moves unpaid -> paid -> shipped -> received, or to cancelled, and a received order may be
 * commented once.
 */
package com.obsalio.stub;

import static com.obsalio.stub.ShopState.money;
import static com.obsalio.stub.ShopState.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class MyOrderRoutes {
	/** Orders a page in the order lists. */
	static final int PAGE = 5;
	/** The list tabs' status numbers, 1 to 4. */
	static final String[] TABS = { "unpaid", "paid", "shipped", "received" };
	/** The online payments an unpaid order can still be paid with. */
	static final String[] ONLINE = { "alipay", "wx_new_qrcode", "upop" };

	static void register(ShopServer s) {
		s.route("/user/order_list", ShopState.signedIn(MyOrderRoutes::list));
		s.route("/user/myorder", "detail", order(MyOrderRoutes::detail));
		s.route("/user/myorder", "affirm_received", order(MyOrderRoutes::affirmReceived));
		s.route("/user/myorder", "cancel", order(MyOrderRoutes::cancel));
		s.route("/user/myorder", "delete", order(MyOrderRoutes::delete));
		s.route("/user/myorder", "add_comment", order(MyOrderRoutes::addComment));
		s.route("/user/myorder", "do_add_comment", order(MyOrderRoutes::doAddComment));
		s.route("/order/cancel", order(MyOrderRoutes::cancel));
	}

	/** {@code route} on the user's order of the request's order_id; "订单不存在" when there is none. */
	static ShopServer.Route order(ShopState.RowRoute route) {
		return ShopState.ownRow("orders", "order_id", "order_id", "user_id", "订单不存在", route);
	}

	/** status 1 unpaid, 2 paid (awaiting shipment), 3 shipped, 4 received; newest first. */
	static Object list(Req req, JsonObject user) {
		int tab = req.pInt("status", 1);
		String status = tab >= 1 && tab <= 4 ? TABS[tab - 1] : "";
		JsonArray rows = new JsonArray();
		JsonArray all = req.st.table("orders");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject o = all.get(i).getAsJsonObject();
			if (s(o, "user_id").equals(s(user, "id")) && s(o, "status").equals(status)) {
				rows.add(listRow(o, req));
			}
		}
		return ShopState.paged("order_list", rows, req.pInt("page", 1), PAGE);
	}

	static JsonObject listRow(JsonObject o, Req req) {
		JsonObject row = new JsonObject();
		row.addProperty("order_id", s(o, "order_id"));
		row.addProperty("order_sn", s(o, "order_sn"));
		row.addProperty("order_time", s(o, "order_time"));
		row.addProperty("total_fee", "￥" + totalFee(o));
		row.addProperty("buy_type", "general_goods");
		row.addProperty("extension_id", "0");
		row.addProperty("integral", "0");
		row.addProperty("order_handler", cancellable(o) ? "cancel_order" : "");
		row.addProperty("order_amount", s(o, "order_amount"));
		row.addProperty("shipping_status", shippingStatus(o));
		row.addProperty("allow_comment", s(o, "allow_comment"));
		row.addProperty("custom_order_status", statusText(o));
		row.add("payment_list", paymentList(o));
		JsonArray goods = new JsonArray();
		for (JsonElement e : arr(o, "goods")) {
			JsonObject g = e.getAsJsonObject();
			JsonObject line = new JsonObject();
			line.addProperty("goods_name", s(g, "goods_name"));
			line.addProperty("goods_number", s(g, "goods_number"));
			line.addProperty("goods_thumb", req.st.img(s(g, "goods_thumb"), req.server.baseUrl()));
			line.addProperty("goods_attr_id", s(g, "goods_attr_id"));
			line.addProperty("goods_attr", s(g, "goods_attr"));
			line.addProperty("attr_price_desc", "￥" + s(g, "goods_price"));
			line.addProperty("goods_type", s(g, "goods_type"));
			line.addProperty("goods_pound", String.valueOf(pound(g)));
			line.addProperty("goods_desc", s(g, "goods_attr"));
			goods.add(line);
		}
		row.add("order_goods", goods);
		return row;
	}

	static Object detail(Req req, JsonObject user, JsonObject o) {
		String base = req.server.baseUrl();
		JsonObject d = new JsonObject();
		d.addProperty("order_id", s(o, "order_id"));
		d.addProperty("order_sn", s(o, "order_sn"));
		d.addProperty("user_id", s(o, "user_id"));
		d.addProperty("allow_to_cart", "0");
		d.addProperty("allow_edit_surplus", "0");
		JsonArray goods = new JsonArray();
		for (JsonElement e : arr(o, "goods")) {
			JsonObject g = e.getAsJsonObject();
			JsonObject line = new JsonObject();
			line.addProperty("rec_id", s(g, "goods_id"));
			line.addProperty("goods_id", s(g, "goods_id"));
			line.addProperty("goods_name", s(g, "goods_name"));
			line.addProperty("goods_number", s(g, "goods_number"));
			line.addProperty("goods_type", s(g, "goods_type"));
			line.addProperty("goods_desc", s(g, "goods_attr"));
			line.addProperty("subtotal", "￥" + money(num(g, "goods_price").multiply(num(g, "goods_number"))));
			line.addProperty("goods_thumb", req.st.img(s(g, "goods_thumb"), base));
			line.addProperty("goods_pound", pound(g));
			goods.add(line);
		}
		d.add("goods_list", goods);
		d.addProperty("max_surplus", "0.00");
		d.addProperty("insure_fee", money(num(o, "shipping_fee")));
		// The detail's 商品金额: the goods and paid extras, before coupon, delivery and balance.
		d.addProperty("total_fee", money(num(o, "goods_amount").add(num(o, "pack_amount"))));
		d.addProperty("formated_surplus", "￥" + money(num(o, "surplus")));
		JsonObject payment = new JsonObject();
		payment.addProperty("pay_id", s(o, "pay_code"));
		payment.addProperty("pay_name", payName(s(o, "pay_code")));
		payment.addProperty("baomi", "0");
		d.add("payment", payment);
		d.addProperty("allow_edit_payment", "0");
		d.add("payment_list", paymentList(o));
		d.addProperty("order_status", s(o, "status"));
		d.addProperty("custom_order_status", statusText(o));
		d.addProperty("shipping_status", shippingStatus(o));
		JsonObject shipping = new JsonObject();
		shipping.addProperty("address", s(o, "address"));
		shipping.addProperty("consignee", s(o, "consignee"));
		shipping.addProperty("tel", s(o, "mobile"));
		shipping.addProperty("user_phone", s(user, "mobile"));
		shipping.addProperty("shipping_time_content", s(o, "best_time"));
		shipping.addProperty("shipping_id", "1");
		shipping.addProperty("shipping_name", s(o, "shipping_name"));
		d.add("shipping", shipping);
		JsonObject addr = req.st.find("addresses", "id", s(o, "address_id"));
		if (addr == null) {
			addr = new JsonObject();
		}
		JsonObject consignee = new JsonObject();
		consignee.addProperty("province_name", s(addr, "province_name"));
		consignee.addProperty("district_name", s(addr, "district_name"));
		consignee.addProperty("city_name", s(addr, "city_name"));
		consignee.addProperty("consignee", s(o, "consignee"));
		consignee.addProperty("country", "1");
		consignee.addProperty("province", s(addr, "province_name"));
		consignee.addProperty("city", s(addr, "city_name"));
		consignee.addProperty("district", s(addr, "district_name"));
		consignee.addProperty("address", s(o, "address"));
		consignee.addProperty("zipcode", "");
		consignee.addProperty("tel", s(o, "mobile"));
		consignee.addProperty("full_address", s(o, "address"));
		consignee.addProperty("sign_building", "");
		d.add("consignee", consignee);
		d.addProperty("postscript", s(o, "postscript"));
		JsonObject invoice = new JsonObject();
		invoice.addProperty("inv_payee", s(o, "inv_payee"));
		invoice.addProperty("inv_content", s(o, "inv_payee"));
		invoice.addProperty("invoice_no", "");
		invoice.addProperty("inv_type", "");
		d.add("invoice", invoice);
		JsonObject bonus = new JsonObject();
		boolean bonusUsed = num(o, "bonus_money").signum() > 0;
		bonus.addProperty("bonus_id", "");
		bonus.addProperty("bonus_name", bonusUsed ? "优惠券 ￥" + money(num(o, "bonus_money")) : "未使用");
		d.add("bonus", bonus);
		d.addProperty("formated_bonus", "￥" + money(num(o, "bonus_money")));
		JsonArray packs = new JsonArray();
		for (JsonElement e : arr(o, "packs")) {
			JsonObject p = e.getAsJsonObject();
			JsonObject line = new JsonObject();
			line.addProperty("pack_id", s(p, "pack_id"));
			line.addProperty("pack_img", req.st.img(s(p, "pack_img"), base));
			line.addProperty("pack_name", s(p, "pack_name"));
			line.addProperty("pack_fee", s(p, "pack_fee"));
			line.addProperty("pack_desc", s(p, "pack_desc"));
			line.addProperty("pack_type", s(p, "pack_type"));
			packs.add(line);
		}
		d.add("pack_list", packs);
		JsonArray groups = new JsonArray();
		for (JsonElement e : arr(o, "groups")) {
			JsonObject g = e.getAsJsonObject();
			JsonObject line = new JsonObject();
			line.addProperty("goods_id", s(g, "goods_id"));
			line.addProperty("goods_thumb", req.st.img(s(g, "goods_thumb"), base));
			line.addProperty("goods_price", s(g, "goods_price"));
			line.addProperty("goods_number", s(g, "goods_number"));
			line.addProperty("goods_name", s(g, "goods_name"));
			line.addProperty("subtotal", "￥" + money(num(g, "goods_price").multiply(num(g, "goods_number"))));
			groups.add(line);
		}
		d.add("group_goods", groups);
		d.addProperty("extension_id", "0");
		d.addProperty("order_amount", s(o, "order_amount"));
		d.addProperty("shipping_fee", s(o, "shipping_fee"));
		d.addProperty("add_time", s(o, "order_time"));
		d.addProperty("handler_desc", handlerDesc(o));
		return ShopState.ok(d);
	}

	/** Confirms receipt of a shipped order; refused while it has not been shipped. */
	static Object affirmReceived(Req req, JsonObject user, JsonObject o) {
		if (!"shipped".equals(s(o, "status"))) {
			return ShopState.fail("received".equals(s(o, "status")) ? "订单已确认收货" : "未发货");
		}
		o.addProperty("status", "received");
		o.addProperty("allow_comment", "1");
		return done(o);
	}

	/**
	 * Cancels an unpaid order, or a cash-on-delivery order not yet shipped; the balance it used
	 * goes back to the user. Answers /user/myorder act=cancel and /order/cancel.
	 */
	static Object cancel(Req req, JsonObject user, JsonObject o) {
		if (!cancellable(o)) {
			return ShopState.fail("该订单不能取消");
		}
		o.addProperty("status", "cancelled");
		BigDecimal surplus = num(o, "surplus");
		if (surplus.signum() > 0) {
			user.addProperty("money", money(num(user, "money").add(surplus)));
			o.addProperty("surplus", "0.00");
		}
		JsonObject reply = done(o);
		reply.addProperty("message", "succeed");
		return reply;
	}

	/** Deletes a cancelled or received order. */
	static Object delete(Req req, JsonObject user, JsonObject o) {
		String status = s(o, "status");
		if (!"cancelled".equals(status) && !"received".equals(status)) {
			return ShopState.fail("该订单不能删除");
		}
		req.st.table("orders").remove(o);
		return done(o);
	}

	/** The goods of an order, for the comment screen. */
	static Object addComment(Req req, JsonObject user, JsonObject o) {
		JsonArray goods = new JsonArray();
		for (JsonElement e : arr(o, "goods")) {
			JsonObject g = e.getAsJsonObject();
			JsonObject line = new JsonObject();
			line.addProperty("goods_id", s(g, "goods_id"));
			line.addProperty("goods_name", s(g, "goods_name"));
			line.addProperty("goods_thumb", req.st.img(s(g, "goods_thumb"), req.server.baseUrl()));
			line.addProperty("goods_price", "￥" + s(g, "goods_price"));
			goods.add(line);
		}
		return ShopState.ok(goods);
	}

	/**
	 * Keeps the comment on the order (delivery and service stars, and a rank and text per goods),
	 * adds the goods' comments, and closes the order's comment.
	 */
	static Object doAddComment(Req req, JsonObject user, JsonObject o) {
		if (!"1".equals(s(o, "allow_comment"))) {
			return ShopState.fail("该订单不能评价");
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("shippingrank", req.p("comments[shippingrank]"));
		comment.addProperty("servicerank", req.p("comments[servicerank]"));
		JsonElement goods = JsonParser.parseString(req.p("comments[productcomment]"));
		comment.add("goods", goods.isJsonArray() ? goods : new JsonArray());
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		comment.addProperty("add_time", now);
		o.add("comment", comment);
		o.addProperty("allow_comment", "0");
		// Each goods' rank and text also joins that goods' comments, newest first.
		JsonArray comments = new JsonArray();
		for (JsonElement e : comment.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			JsonObject c = new JsonObject();
			c.addProperty("comment_id", req.st.newId());
			c.addProperty("goods_id", s(g, "id"));
			c.addProperty("author", s(user, "name"));
			c.addProperty("content", s(g, "content"));
			c.addProperty("create", now);
			c.addProperty("rank", s(g, "rank").isEmpty() ? "0" : s(g, "rank"));
			comments.add(c);
		}
		comments.addAll(req.st.table("comments"));
		req.st.data.add("comments", comments);
		return done(o);
	}

	// Helpers.

	static JsonObject done(JsonObject o) {
		JsonObject data = new JsonObject();
		data.addProperty("order_id", s(o, "order_id"));
		data.addProperty("order_status", s(o, "status"));
		return ShopState.ok(data);
	}

	static boolean cancellable(JsonObject o) {
		String status = s(o, "status");
		return "unpaid".equals(status) || ("paid".equals(status) && "cod".equals(s(o, "pay_code")));
	}

	/** The detail's actions: "A,B" puts A on the second button and B on the main one. */
	static String handlerDesc(JsonObject o) {
		String status = s(o, "status");
		if ("unpaid".equals(status)) {
			return "取消订单,立即支付";
		} else if ("paid".equals(status)) {
			return "cod".equals(s(o, "pay_code")) ? "取消订单,确认收货" : "确认收货";
		} else if ("shipped".equals(status)) {
			return "确认收货";
		} else if ("received".equals(status) && "1".equals(s(o, "allow_comment"))) {
			return "去评价";
		}
		return "删除订单";
	}

	static String statusText(JsonObject o) {
		String status = s(o, "status");
		if ("unpaid".equals(status)) {
			return "待付款";
		} else if ("paid".equals(status)) {
			return "cod".equals(s(o, "pay_code")) ? "货到付款，待发货" : "已付款，待发货";
		} else if ("shipped".equals(status)) {
			return "配送中";
		} else if ("received".equals(status)) {
			return "1".equals(s(o, "allow_comment")) ? "已收货，待评价" : "已完成";
		}
		return "已取消";
	}

	static String shippingStatus(JsonObject o) {
		String status = s(o, "status");
		if ("shipped".equals(status)) {
			return "已发货";
		} else if ("received".equals(status)) {
			return "已收货";
		}
		return "未发货";
	}

	static JsonArray paymentList(JsonObject o) {
		JsonArray list = new JsonArray();
		if ("unpaid".equals(s(o, "status"))) {
			for (String code : ONLINE) {
				JsonObject pay = new JsonObject();
				pay.addProperty("pay_code", code);
				list.add(pay);
			}
		}
		return list;
	}

	static String payName(String code) {
		if ("balance".equals(code)) {
			return "余额支付";
		} else if ("cod".equals(code)) {
			return "货到付款";
		} else if ("alipay".equals(code)) {
			return "支付宝";
		} else if ("wx_new_qrcode".equals(code)) {
			return "微信支付";
		} else if ("upop".equals(code)) {
			return "银联支付";
		}
		return code;
	}

	/** What the order costs: goods, delivery and packs, less the coupon. */
	static String totalFee(JsonObject o) {
		return money(num(o, "goods_amount").add(num(o, "shipping_fee")).add(num(o, "pack_amount"))
				.subtract(num(o, "bonus_money")));
	}

	/** The pounds of a cake line ("2磅" gives 2), 0 for other goods. */
	static int pound(JsonObject g) {
		String digits = s(g, "goods_attr").replaceAll("^\\D*(\\d*).*$", "$1");
		return "1".equals(s(g, "goods_type")) && !digits.isEmpty() ? Integer.parseInt(digits) : 0;
	}

	static JsonArray arr(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	static BigDecimal num(JsonObject o, String key) {
		String v = s(o, key);
		return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
	}
}
