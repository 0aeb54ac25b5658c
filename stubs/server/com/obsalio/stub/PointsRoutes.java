/*
 * Part of the shop server stand-in: points, points log, exchanges.
 */
package com.obsalio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PointsRoutes {

	static void register(ShopServer s) {
		s.route("/credit", "exchange", ShopState.signedIn(PointsRoutes::exchange));
		s.route("/user/mycredit", ShopState.signedIn(PointsRoutes::mycredit));
		s.route("/user/myExchange", ShopState.signedIn(PointsRoutes::myExchange));
	}

	/** The user's rows of {@code table}, newest first. */
	static JsonArray rowsOf(Req req, String table, String uid) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : req.st.table(table)) {
			if (e.getAsJsonObject().get("user_id").getAsString().equals(uid)) {
				rows.add(e);
			}
		}
		JsonArray out = new JsonArray();
		for (int i = rows.size() - 1; i >= 0; i--) {
			out.add(rows.get(i));
		}
		return out;
	}

	/** Takes the goods' points from the user and records the exchange and its points-log row. */
	static Object exchange(Req req, JsonObject user) {
		String uid = user.get("id").getAsString();
		JsonObject goods = req.st.find("credit_goods", "goods_id", req.p("goods_id"));
		if (goods == null) {
			return ShopState.fail("该商品不存在");
		}
		JsonObject address = req.st.find("addresses", "id", req.p("address_id"));
		if (address == null || !address.get("user_id").getAsString().equals(uid)) {
			return ShopState.fail("请选择收货地址");
		}
		int credit = Integer.parseInt(user.get("credit").getAsString());
		int integral = Integer.parseInt(goods.get("exchange_integral").getAsString());
		if (credit < integral) {
			return ShopState.fail("您的积分不足，无法兑换该商品");
		}
		user.addProperty("credit", String.valueOf(credit - integral));
		Date now = new Date();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		String orderId = req.st.newId();
		JsonObject row = new JsonObject();
		row.addProperty("order_id", orderId);
		row.addProperty("order_sn", new SimpleDateFormat("yyyyMMdd").format(now) + orderId);
		row.addProperty("user_id", uid);
		row.addProperty("exchange_goods_id", goods.get("goods_id").getAsString());
		row.addProperty("exchange_goods_name", goods.get("goods_name").getAsString());
		row.addProperty("integral", String.valueOf(integral));
		row.addProperty("add_time", time);
		row.addProperty("address_id", address.get("id").getAsString());
		row.addProperty("consignee", address.get("consignee").getAsString());
		row.addProperty("mobile", address.get("phone").getAsString());
		row.addProperty("address", address.get("address").getAsString());
		req.st.table("exchanges").add(row);
		JsonObject log = new JsonObject();
		log.addProperty("user_id", uid);
		log.addProperty("pay_points", "-" + integral);
		log.addProperty("change_time", time);
		log.addProperty("change_desc", "积分兑换：" + goods.get("goods_name").getAsString());
		req.st.table("credit_logs").add(log);
		JsonObject data = new JsonObject();
		data.addProperty("order_id", orderId);
		data.addProperty("order_sn", row.get("order_sn").getAsString());
		return ShopState.ok(data);
	}

	/** Each of {@code rows} cut down to {@code keys}. */
	static JsonArray pick(JsonArray rows, String... keys) {
		JsonArray out = new JsonArray();
		for (JsonElement e : rows) {
			JsonObject item = new JsonObject();
			for (String key : keys) {
				item.addProperty(key, e.getAsJsonObject().get(key).getAsString());
			}
			out.add(item);
		}
		return out;
	}

	/** The user's points and a page of the points log. */
	static Object mycredit(Req req, JsonObject user) {
		JsonArray rows = rowsOf(req, "credit_logs", user.get("id").getAsString());
		int page = req.pInt("page", 1);
		int count = req.pInt("page_size", 10);
		JsonObject logs = new JsonObject();
		logs.add("account", pick(ShopState.slice(rows, page, count), "pay_points", "change_time", "change_desc"));
		JsonObject data = new JsonObject();
		data.addProperty("total_credit", user.get("credit").getAsString());
		data.add("credit_logs", logs);
		data.add("paginated", ShopState.paginated(rows.size(), page, count));
		return ShopState.ok(data);
	}

	/** A page of the user's exchanges. */
	static Object myExchange(Req req, JsonObject user) {
		String uid = user.get("id").getAsString();
		JsonArray rows = rowsOf(req, "exchanges", uid);
		int page = req.pInt("page", 1);
		int count = req.pInt("page_size", 10);
		JsonArray logs = pick(ShopState.slice(rows, page, count), "order_id", "order_sn", "exchange_goods_id",
				"exchange_goods_name", "add_time", "integral");
		JsonObject data = new JsonObject();
		data.addProperty("user_id", uid);
		data.add("exchange_logs", logs);
		data.add("paginated", ShopState.paginated(rows.size(), page, count));
		return ShopState.ok(data);
	}
}
