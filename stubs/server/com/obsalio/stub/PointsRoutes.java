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

	/** Adds {@code points} (negative: spends them) to the user's points, with its row in the points log. */
	static void addPoints(Req req, JsonObject user, int points, String time, String desc) {
		int credit = Integer.parseInt(user.get("credit").getAsString());
		user.addProperty("credit", String.valueOf(credit + points));
		JsonObject log = new JsonObject();
		log.addProperty("user_id", user.get("id").getAsString());
		log.addProperty("pay_points", String.valueOf(points));
		log.addProperty("change_time", time);
		log.addProperty("change_desc", desc);
		req.st.table("credit_logs").add(log);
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
		addPoints(req, user, -integral, time, "积分兑换：" + goods.get("goods_name").getAsString());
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
		JsonArray rows = MeRoutes.newestFirst(MeRoutes.mine(req, "credit_logs", user));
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
		JsonArray rows = MeRoutes.newestFirst(MeRoutes.mine(req, "exchanges", user));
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
