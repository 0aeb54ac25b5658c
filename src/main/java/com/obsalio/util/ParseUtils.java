/*
 * Converts JSON response text from the server into maps, lists and model objects for the screens,
 * in most cases reading from the response's "data" object. publicParse and parseMSG read the
 * status part of any reply. loginParse and dtLogin also save session values to preferences, and
 * loginParse also rewrites the local user table. Each method catches JSON errors itself and
 * returns whatever it filled before the failure, usually an empty or partial result; code returns
 * null instead. orderDatailParse keeps pack_list and group_goods as JSON array text, the same form
 * that myOrderPackParse and myOrderGroupParse take as input.
 */
package com.obsalio.util;

import android.content.Context;
import android.util.Log;

import com.obsalio.config.UserInfo;
import com.obsalio.db.UserInfoDol;
import com.obsalio.model.CartPojo;
import com.obsalio.model.GroupPojo;
import com.obsalio.model.OrderEntity;
import com.obsalio.model.PackPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. Each parser depends only on its arguments, plus
 * preferences and the user database for the login parsers.
 */
public class ParseUtils {

	/**
	 * 公共解析方法
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<String, Object> publicParse(Context context,
			String result) {
		// Reads only the "status" object of a response. "succeed" is stored as an Integer, and
		// "error_desc" is added as a String only when succeed is 0. Null or empty input, or a body
		// with no status, gives an empty map, so callers should check containsKey("succeed")
		// before unboxing it.
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (result != null && !"".equals(result)) {
			try {
				JSONObject jb = new JSONObject(result).getJSONObject("status");

				map.put("succeed", jb.getInt("succeed"));
				if (jb.getInt("succeed") == 0) {
					// Auto-login starts only when error_desc equals this exact message, and it
					// starts before the description is stored, so the caller still gets succeed 0
					// and the text. A missing error_desc throws at this comparison, and then the
					// map holds only "succeed".
					if (jb.getString("error_desc").equals("您的帐号已过期")) {
						AutoLoginUtils.login(context);
					}
					map.put("error_desc", jb.getString("error_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * 登录解析方法
	 * 
	 * @param obj
	 * @return
	 */
	public static String loginParse(Context context, String obj) {
		// go stays "" until the last step sets "1" or "0", so an empty return means parsing failed
		// somewhere. Earlier steps may already have written preferences by then.
		String go = "";
		try {
			JSONObject jbs = new JSONObject(obj).getJSONObject("data");
			JSONObject jb = jbs.getJSONObject("session");
			// uid and sid are trimmed before they are stored. The token is stored exactly as
			// received.
			String uid = jb.getString("uid").trim();

			String sid = jb.getString("sid").trim();

			// The session is written to preferences before the user object is read. A response
			// with a valid session but a broken user block therefore leaves the new sid, uid and
			// token saved, while the database and rank stay as they were and "" is returned.
			AppSettings.setPrefString(context, "sid_key", sid);
			AppSettings.setPrefString(context, "uid_key", uid);
			AppSettings.setPrefString(context, "token_key", jb.getString(
					"token").toString());
			
			// This map becomes the single database row and holds only uid and sid.
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject user = jbs.getJSONObject("user");
			String avatar = user.getString("avatar");
			String name = user.getString("name");
			AppSettings.setPrefString(context, "id", user.getString("id"));
			AppSettings.setPrefString(context, "avatar", avatar);
			AppSettings.setPrefString(context, "name", name);
			map.put("uid", uid);
			map.put("sid", sid);
			UserInfoDol dol = new UserInfoDol(context);
			// The table is emptied before the insert, so after a full parse it holds exactly one
			// row, for the latest login.
			dol.deleteAllDate();
			dol.insertData(map);
			dol.closeDatabase();
			// rank_name goes into a static field of UserInfo, so it is shared across the process
			// instead of being kept in preferences.
			UserInfo.rank_name = user.getString("rank_name");
			// getString turns a numeric distribution into text, so both 1 and "1" return "1". Any
			// other value, such as 0 or "2", returns "0". A missing key throws and leaves go as
			// "".
			if ("1".equals(jbs.getString("distribution"))) {
				go = "1";
			}
			else {
				go = "0";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return go;
	}

	/**
	 * 地址解析方法
	 * 
	 * @param obj
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> addressDataParse(
			String obj) {
		// Logs the raw response at info level, then turns each element of the data array into one
		// map of string fields, keeping server order.
		ArrayList<HashMap<String, Object>> array = new ArrayList<HashMap<String, Object>>();
		try {
			Log.i("result", obj);
			JSONObject jobject = new JSONObject(obj);
			JSONArray jArray = jobject.getJSONArray("data");
			for (int i = 0; i < jArray.length(); i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				JSONObject j = jArray.getJSONObject(i);
				hashMap.put("id", j.getString("id"));
				hashMap.put("consignee", j.getString("consignee"));// 收货人
				hashMap.put("address", j.getString("address"));// 地址信息
				hashMap.put("country_name", j.getString("country_name"));// 国家
				hashMap.put("province_name", j.getString("province_name"));// 省
				hashMap.put("city_name", j.getString("city_name"));// 市
				hashMap.put("phone", j.getString("phone"));// 电话
				hashMap.put("district_name", j.getString("district_name"));// 区,县
				hashMap.put("default_address", j.getString("default_address"));// 是否默认
				hashMap.put("sign_building", j.getString("sign_building"));// 门牌号
				hashMap.put("condo", j.getString("condo"));// 小区/住所
				// A missing key in any element throws and ends the loop, so the list holds only
				// the addresses before the bad element.
				array.add(hashMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * 订单解析
	 * 
	 * @param obj
	 */
	public static ArrayList<ArrayList<OrderEntity>> myOrderParse(String obj) {
		// Flattens orders into a list of lists: one inner list per order and one OrderEntity per
		// good, with each entity repeating the order-level values. Example: orders with 2 goods
		// and 1 good give inner lists of sizes 2 and 1.
		ArrayList<ArrayList<OrderEntity>> allOrderList = new ArrayList<ArrayList<OrderEntity>>();
		try {
			JSONObject jobject = new JSONObject(obj);
			JSONArray jArray = jobject.getJSONObject("data").getJSONArray(
					"order_list");
			for (int i = 0; i < jArray.length(); i++) {
				ArrayList<OrderEntity> arrayOrderEntity = new ArrayList<OrderEntity>();
				arrayOrderEntity.clear();
				JSONObject jo = jArray.getJSONObject(i);
				String order_id = jo.getString("order_id");
				String order_sn = jo.getString("order_sn");
				String order_time = jo.getString("order_time");
				String total_fee = jo.getString("total_fee");
				String buy_type = jo.getString("buy_type");
				String extension_id = jo.getString("extension_id");
				String integral = jo.getString("integral");
				String order_handler = jo.getString("order_handler");// 取消付款等状态

				String order_amount = jo.getString("order_amount");
				String shipping_status = jo.getString("shipping_status");
				String allow_comment = jo.getString("allow_comment");
				String custom_order_status = jo
						.getString("custom_order_status");
				// The pay_code values are joined with "、" and no separator after the last one. For
				// example, codes a, b, c give "a、b、c" and a single code gives just "a". When the
				// key is absent or the array is empty, the value stays "".
				String payment_list = "";
				if (jo.has("payment_list")) {
					JSONArray jarray = jo.getJSONArray("payment_list");
					int length = jarray.length();
					for (int t = 0; t < length; t++) {
						JSONObject pay = jarray.getJSONObject(t);
						String payStr = pay.getString("pay_code");
						if (t == length - 1) {
							payment_list += payStr;
						}
						else {
							payment_list += payStr + "、";
						}
					}
				}
				// order_goods is required. If it is missing, the exception ends the whole parse
				// and drops this order and every later one.
				JSONArray jsonArray = jo.getJSONArray("order_goods");
				for (int j = 0; j < jsonArray.length(); j++) {
					OrderEntity orderEntity = new OrderEntity();
					// From here on, jo is reused for the current good. The order-level values were
					// already copied into locals above, so reassigning it does not change them.
					jo = jsonArray.getJSONObject(j);
					String goods_name = jo.getString("goods_name");
					String goods_number = jo.getString("goods_number");
					// Every entity of one order gets the same joined payment string.
					orderEntity.setPayment_list(payment_list);

					orderEntity.setOrder_id(order_id);
					orderEntity.setOrder_sn(order_sn);
					orderEntity.setGoods_name(goods_name);
					orderEntity.setGoods_number(goods_number);
					orderEntity.setOrder_time(order_time);
					orderEntity.setTotal_fee(total_fee);

					orderEntity.setBuy_type(buy_type);
					orderEntity.setExtension_id(extension_id);
					orderEntity.setIntegral(integral);
					orderEntity.setOrder_amount(order_amount);
					orderEntity.setOrder_handler(order_handler);
					orderEntity.setGoods_thumb(jo.getString("goods_thumb"));
					orderEntity.setGoods_name(jo.getString("goods_name"));// 商品名
					orderEntity
							.setGoods_attr_id(jo.getString("goods_attr_id"));
					orderEntity.setGoods_number(jo.getString("goods_number"));// 商品数量
					orderEntity.setGoods_attr(jo.getString("goods_attr"));// 商品属性
					orderEntity.setAttr_price_desc(jo
							.getString("attr_price_desc"));// 商品价格

					// goods_pound and goods_desc are optional. When one is absent its setter is
					// not called, so the entity keeps OrderEntity's own default for that field.
					if (jo.has("goods_pound")) {
						orderEntity.setGoods_format_pound(jo
								.getString("goods_pound"));
					}
					orderEntity.setGoods_type(jo.getString("goods_type"));
					
					if(jo.has("goods_desc")) {
						orderEntity.setGoods_desc(jo.getString("goods_desc"));	
					}
					

					orderEntity.setShipping_status(shipping_status);// 状态判断
					orderEntity.setAllow_comment(allow_comment);// 状态判断
					orderEntity.setCustom_order_status(custom_order_status);
					arrayOrderEntity.add(orderEntity);

				}
				// Orders whose order_goods array is empty are left out, so the outer list can be
				// shorter than order_list.
				if (jsonArray.length() > 0) {
					allOrderList.add(arrayOrderEntity);
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return allOrderList;
	}

	/**
	 * 判断json是否还有更多数据
	 * 
	 * @param obj
	 * @return
	 */
	public static int isMoreData(String obj) {
		// Returns data.paginated.more as an int, and getInt also accepts numeric strings such as
		// "1". Any parse failure returns 0, the same as "no more pages", so a broken response ends
		// paging.
		int more = 0;
		try {
			JSONObject jobject = new JSONObject(obj).getJSONObject("data")
					.getJSONObject("paginated");
			more = jobject.getInt("more");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return more;
	}

	public static HashMap<String, String> vipInfoParse(String obj) {
		// Copies eight profile fields of data as strings, in the order shown. A missing key stops
		// there, and the map keeps only the fields put before it.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jb = new JSONObject(obj).getJSONObject("data");
			map.put("name", jb.getString("name"));
			map.put("rank_name", jb.getString("rank_name"));
			map.put("rank_level", jb.getString("rank_level"));
			map.put("id", jb.getString("id"));
			map.put("avatar", jb.getString("avatar"));
			map.put("sex", jb.getString("sex"));
			map.put("birthday", jb.getString("birthday"));
			map.put("mobile", jb.getString("mobile"));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 获得地址id
	 * 
	 * @param obj
	 * @return
	 */
	public static HashMap<String, String> addressInfo(String obj) {
		// Reads the three region values district, province and city from data. On failure the map
		// holds those put before the missing key.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject j = (new JSONObject(obj)).getJSONObject("data");
			map.put("district", j.getString("district"));
			map.put("province", j.getString("province"));
			map.put("city", j.getString("city"));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static HashMap<String, String> headSubmit(String obj) {
		// Reads the same three keys from data as addressInfo and handles failure the same way.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject j = (new JSONObject(obj)).getJSONObject("data");
			map.put("district", j.getString("district"));
			map.put("province", j.getString("province"));
			map.put("city", j.getString("city"));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static ArrayList<HashMap<String, String>> jfShip(String obj) {
		// Makes one map per exchange_goods entry, and copies total, count and more from
		// data.paginated into each map so paging can be read from any row. Paging is read before
		// the loop, so a missing paginated object gives an empty list.
		ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
		Log.e("result", obj);
		try {
			JSONObject j = (new JSONObject(obj)).getJSONObject("data");
			JSONObject jobject = j.getJSONObject("paginated");
			String total = jobject.getString("total");
			String count = jobject.getString("count");
			String more = jobject.getString("more");
			JSONArray jarray = j.getJSONArray("exchange_goods");
			for (int i = 0; i < jarray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject j1 = jarray.getJSONObject(i);
				map.put("total", total);
				map.put("more", more);
				map.put("count", count);
				map.put("goods_id", j1.getString("goods_id"));
				map.put("exchange_integral", j1.getString("exchange_integral"));
				map.put("is_exchange", j1.getString("is_exchange"));
				map.put("is_hot", j1.getString("is_hot"));
				map.put("goods_name", j1.getString("goods_name"));
				// The image URL is read from goods_img but stored under goods_thumb, the key the
				// other goods lists use.
				map.put("goods_thumb", j1.getString("goods_img"));
				map.put("goods_type", j1.getString("goods_type"));
				arraylist.add(map);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return arraylist;
	}

	public static String code(String obj) {
		// Unlike the other parsers, this one catches every Exception and returns null rather than
		// an empty value whenever data.mobile_code cannot be read, so callers must check for null.
		String code = null;
		try {
			code = (new JSONObject(obj)).getJSONObject("data").getString(
					"mobile_code");
		}
		catch (Exception e) {
		}
		return code;
	}

	public static HashMap<String, String> dtLogin(Context context, String obj) {
		// Reads data.session and saves sid, uid and token under the same preference keys as
		// loginParse. It leaves profile preferences, the user table and the rank unchanged.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject j = (new JSONObject(obj)).getJSONObject("data")
					.getJSONObject("session");
			// The map gets the untrimmed values, while preferences get trimmed sid and uid. All
			// three puts come first, so a missing token throws before any preference is written
			// and leaves sid and uid in the map.
			map.put("sid", j.getString("sid"));
			map.put("uid", j.getString("uid"));
			map.put("token", j.getString("token"));
			AppSettings
					.setPrefString(context, "sid_key", j.getString("sid").trim());
			AppSettings.setPrefString(context, "uid_key", j.getString("uid")
					.trim());
			AppSettings.setPrefString(context, "token_key", j.getString("token").toString());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static ArrayList<HashMap<String, String>> jfdh(Context context,
			String obj) {
		// Makes one map per data.exchange_logs entry, and copies data.user_id and the paging
		// fields total, count and more into each map.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject j = new JSONObject(obj);
			j = j.getJSONObject("data");
			String user_id = j.getString("user_id");
			JSONArray jExchange_logs = j.getJSONArray("exchange_logs");
			for (int i = 0; i < jExchange_logs.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject job = jExchange_logs.getJSONObject(i);
				String order_id = job.getString("order_id");
				String order_sn = job.getString("order_sn");
				String exchange_goods_id = job.getString("exchange_goods_id");
				String exchange_goods_name = job
						.getString("exchange_goods_name");
				String add_time = job.getString("add_time");
				String integral = job.getString("integral");
				map.put("order_id", order_id);
				map.put("order_sn", order_sn);
				map.put("exchange_goods_id", exchange_goods_id);
				map.put("exchange_goods_name", exchange_goods_name);
				map.put("add_time", add_time);
				map.put("integral", integral);
				map.put("user_id", user_id);
				// paginated is looked up again on every pass. If it is missing, the first pass
				// throws and the list comes back empty even when logs exist.
				JSONObject jPaginted = j.getJSONObject("paginated");
				map.put("total", jPaginted.getString("total"));
				map.put("count", jPaginted.getString("count"));
				map.put("more", jPaginted.getString("more"));
				list.add(map);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static HashMap<String, String> czkQuaryParse(Context context,
			String obj) {
		// Reads five card-query fields from data into a flat string map, and stops at the first
		// missing key.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject j = new JSONObject(obj).getJSONObject("data");
			map.put("user_id", j.getString("user_id"));
			map.put("user_money", j.getString("user_money"));
			map.put("recharge_card_number",
					j.getString("recharge_card_number"));
			map.put("recharge_card_amount", j.getString("recharge_card_amount"));
			map.put("message", j.getString("message"));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/***
	 * 订单详情的解析
	 * 
	 * @param obj
	 * @return
	 */
	public static HashMap<String, String> orderDatailParse(String obj) {
		// Flattens data into one string map, merging the nested payment, shipping, consignee,
		// invoice and bonus objects into the same key space. On failure, keys after the missing
		// one are absent, so callers cannot count on any key being present.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jobject = (new JSONObject(obj)).getJSONObject("data");

			map.put("order_id", jobject.getString("order_id"));
			map.put("order_sn", jobject.getString("order_sn"));
			map.put("user_id", jobject.getString("user_id"));
			map.put("allow_to_cart", jobject.getString("allow_to_cart"));
			map.put("allow_edit_surplus",
					jobject.getString("allow_edit_surplus"));
			// goods_list is read with getString, which returns a nested array or object as its
			// JSON text, so the consumer has to parse that value again.
			map.put("goods_list", jobject.getString("goods_list"));
			map.put("max_surplus", jobject.getString("max_surplus"));
			map.put("insure_fee", jobject.getString("insure_fee"));

			map.put("total_fee", jobject.getString("total_fee"));
			map.put("formated_surplus", jobject.getString("formated_surplus"));
			// 解析payment
			JSONObject j_payment = jobject.getJSONObject("payment");
			map.put("pay_id", j_payment.getString("pay_id"));
			map.put("pay_name", j_payment.getString("pay_name"));
			map.put("baomi", j_payment.getString("baomi"));
			// 解析allow_edit_payment
			map.put("allow_edit_payment",
					jobject.getString("allow_edit_payment"));

			// payment_list这里是string字符串的
			JSONArray jArray = jobject.getJSONArray("payment_list");
			// Uses the same join as myOrderParse: three codes x, y, z give "x、y、z" and an empty
			// array gives "". Unlike myOrderParse, payment_list is required here, and a missing
			// array ends the parse.
			String payment_list = "";
			int length = jArray.length();
			for (int i = 0; i < length; i++) {
				String payStr = jArray.getJSONObject(i).getString("pay_code");
				if (i == length - 1) {
					payment_list += payStr;
				}
				else {
					payment_list += payStr + "、";
				}
			}
			map.put("payment_list", payment_list);

			map.put("order_status", jobject.getString("order_status"));
			map.put("custom_order_status",
					jobject.getString("custom_order_status"));
			map.put("shipping_status", jobject.getString("shipping_status"));

			// 解析shipping
			JSONObject j_shipping = jobject.getJSONObject("shipping");
			// address, consignee and tel from shipping are overwritten later by the consignee
			// block, so the finished map holds the consignee values under those keys.
			map.put("address", j_shipping.getString("address"));
			map.put("consignee", j_shipping.getString("consignee"));
			map.put("tel", j_shipping.getString("tel"));
			map.put("user_phone", j_shipping.getString("user_phone"));
			map.put("shipping_time_content",
					j_shipping.getString("shipping_time_content"));
			map.put("shipping_id", j_shipping.getString("shipping_id"));
			map.put("shipping_name", j_shipping.getString("shipping_name"));

			// 解析consignee
			JSONObject j_consignee = jobject.getJSONObject("consignee");
			// Both the display names (province_name, city_name, district_name) and the raw
			// province, city and district values are kept. consignee is put twice with the same
			// value.
			map.put("province_name", j_consignee.getString("province_name"));
			map.put("district_name", j_consignee.getString("district_name"));
			map.put("city_name", j_consignee.getString("city_name"));
			map.put("consignee", j_consignee.getString("consignee"));
			map.put("country", j_consignee.getString("country"));
			map.put("province", j_consignee.getString("province"));
			map.put("city", j_consignee.getString("city"));
			map.put("district", j_consignee.getString("district"));
			map.put("address", j_consignee.getString("address"));
			map.put("zipcode", j_consignee.getString("zipcode"));
			map.put("tel", j_consignee.getString("tel"));
			map.put("full_address", j_consignee.getString("full_address"));
			map.put("sign_building", j_consignee.getString("sign_building"));
			map.put("consignee", j_consignee.getString("consignee"));
			// 解析postscript
			map.put("postscript", jobject.getString("postscript"));

			// 解析invoice
			JSONObject j_invoice = jobject.getJSONObject("invoice");
			map.put("inv_payee", j_invoice.getString("inv_payee"));
			map.put("inv_content", j_invoice.getString("inv_content"));
			map.put("invoice_no", j_invoice.getString("invoice_no"));
			map.put("inv_type", j_invoice.getString("inv_type"));

			// 解析bonus
			JSONObject j_bonus = jobject.getJSONObject("bonus");
			map.put("bonus_id", j_bonus.getString("bonus_id"));
			map.put("bonus_name", j_bonus.getString("bonus_name"));

			// 解析formated_bonus
			map.put("formated_bonus", jobject.getString("formated_bonus"));

			// 解析pack_list 数组
			map.put("pack_list", jobject.getJSONArray("pack_list").toString());

			// 解析group_goods 数组
			map.put("group_goods", jobject.getJSONArray("group_goods")
					.toString());

			// 解析extension_id
			map.put("extension_id", jobject.getString("extension_id"));

			// 解析order_amount
			map.put("order_amount", jobject.getString("order_amount"));

			// 解析shipping_fee
			map.put("shipping_fee", jobject.getString("shipping_fee"));

			// 解析add_time
			map.put("add_time", jobject.getString("add_time"));
			// handler_desc
			map.put("handler_desc", jobject.getString("handler_desc"));

		}
		catch (JSONException e) {
			// Reaching the catch means the map stops at the field that failed. Fields read later,
			// such as handler_desc, are absent.
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 蛋糕的解析
	 * 
	 * @param listStr
	 * @return
	 */
	public static ArrayList<CartPojo> xilundangaoParse(String listStr) {
		// Takes JSON array text rather than a whole response, and makes one CartPojo per element.
		ArrayList<CartPojo> list = new ArrayList<CartPojo>();
		CartPojo cartPojo = null;
		JSONArray jarray;
		try {
			jarray = new JSONArray(listStr);
			for (int i = 0; i < jarray.length(); i++) {
				cartPojo = new CartPojo();
				JSONObject j = jarray.getJSONObject(i);
				cartPojo.setRec_id(j.getString("rec_id"));
				cartPojo.setGoods_id(j.getString("goods_id"));
				cartPojo.setName(j.getString("goods_name"));
				// goods_number is converted with Integer.parseInt. Non-numeric text throws
				// NumberFormatException, which the JSONException handler does not catch, so it
				// reaches the caller.
				cartPojo.setNum(Integer.parseInt(j.getString("goods_number")));
				cartPojo.setType(j.getString("goods_type"));
				cartPojo.setDesc(j.getString("goods_desc"));
				cartPojo.setPrice(j.getString("subtotal"));
				cartPojo.setImg(j.getString("goods_thumb"));
				// A missing goods_pound gives 0. A present value must be an int or a numeric
				// string for getInt; otherwise the JSON error ends the loop.
				if (j.has("goods_pound")) {
					cartPojo.setBang(j.getInt("goods_pound"));
				}
				else {
					cartPojo.setBang(0);
				}
				list.add(cartPojo);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static HashMap<String, String> confimOrder(String result) {
		HashMap<String, String> hashmap = new HashMap<String, String>();

		return hashmap;
	}

	/*
	 * 积分兑换列表解析
	 */
	public static ArrayList<HashMap<String, String>> jfxqExchange(String obj) {
		// Makes one map of six fields per data.exchange_logs entry. Unlike jfdh, it copies no
		// paging or user values.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jOb = new JSONObject(obj);
			JSONArray jarr = jOb.getJSONObject("data").getJSONArray(
					"exchange_logs");
			for (int i = 0; i < jarr.length(); i++) {
				HashMap<String, String> hashmap = new HashMap<String, String>();
				// jOb is reused for each log once the array has been taken from the response
				// object.
				jOb = jarr.getJSONObject(i);
				hashmap.put("order_id", jOb.getString("order_id"));
				hashmap.put("order_sn", jOb.getString("order_sn"));
				hashmap.put("order_status", jOb.getString("order_status"));
				hashmap.put("exchange_goods_name",
						jOb.getString("exchange_goods_name"));
				hashmap.put("integral", jOb.getString("integral"));
				hashmap.put("pay_time", jOb.getString("pay_time"));
				list.add(hashmap);
			}

		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 推荐有奖的解析
	 * 
	 * @param obj
	 * @return
	 */
	public static HashMap<String, String> tjyjParse(String obj) {
		// Reads the six sharing fields of data. A missing key leaves only the fields before it.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jb = new JSONObject(obj).getJSONObject("data");
			map.put("qrcode", jb.getString("qrcode"));
			map.put("share_link", jb.getString("share_link"));
			map.put("share_title", jb.getString("share_title"));
			map.put("share_desc", jb.getString("share_desc"));
			map.put("share_thumb", jb.getString("share_thumb"));
			map.put("site_url", jb.getString("site_url"));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 门店详情，团购解析
	 * 
	 * @return
	 */
	public static List<GroupPojo> myOrderGroupParse(String obj) {

		// Takes JSON array text. goods_thumb goes to goods_img, goods_number to base_number and
		// subtotal to formated_goods_price, while goods_price is kept as it is.
		List<GroupPojo> list = new ArrayList<GroupPojo>();
		try {
			JSONArray ja = new JSONArray(obj);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jb = ja.getJSONObject(i);
				GroupPojo pojo = new GroupPojo();
				pojo.setGoods_id(jb.getString("goods_id"));
				pojo.setGoods_img(jb.getString("goods_thumb"));
				pojo.setGoods_price(jb.getString("goods_price"));
				pojo.setBase_number(jb.getString("goods_number"));
				pojo.setGoods_name(jb.getString("goods_name"));
				pojo.setFormated_goods_price(jb.getString("subtotal"));
				list.add(pojo);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 门店详情，包装解析
	 * 
	 * @return
	 */
	public static ArrayList<PackPojo> myOrderPackParse(String obj) {

		// Takes JSON array text such as the pack_list string that orderDatailParse stores, and
		// copies each element's six fields into a PackPojo.
		ArrayList<PackPojo> list = new ArrayList<PackPojo>();
		try {
			JSONArray ja = new JSONArray(obj);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jb = ja.getJSONObject(i);
				PackPojo pojo = new PackPojo();
				pojo.setPack_id(jb.getString("pack_id"));
				pojo.setPack_img(jb.getString("pack_img"));
				pojo.setPack_name(jb.getString("pack_name"));
				pojo.setPack_fee(jb.getString("pack_fee"));
				pojo.setPack_desc(jb.getString("pack_desc"));
				pojo.setPack_type(jb.getString("pack_type"));
				list.add(pojo);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 配送至详情的解析
	 * 
	 * @param obj
	 * @return
	 */
	public static ArrayList<ArrayList<HashMap<String, String>>> deliveryDetailParse(
			String obj) {
		// Returns four inner lists in fixed positions: 0 ext_goods_list, 1 goods_list, 2 a
		// one-element list holding the order map, 3 pack_list. A failure stops before the later
		// lists are added, so callers reading by index should check size first.
		ArrayList<ArrayList<HashMap<String, String>>> list = new ArrayList<ArrayList<HashMap<String, String>>>();
		try {
			JSONObject jobject = new JSONObject(obj);
			JSONObject job_data = jobject.getJSONObject("data");

			// 解析ext_goods_list数据块(获得数组)
			JSONArray job_ext_goods_list = job_data
					.getJSONArray("ext_goods_list");
			ArrayList<HashMap<String, String>> map_ext_goods_list = new ArrayList<HashMap<String, String>>();// arraylist 第二个参数hashmap
			for (int i = 0; i < job_ext_goods_list.length(); i++) {
				// 创建hashmap------》
				HashMap<String, String> map_ext_goods = new HashMap<String, String>();
				// getJSONObject(i) is called again for each field, and each call returns the same
				// element.
				map_ext_goods.put("goods_name", job_ext_goods_list
						.getJSONObject(i).getString("goods_name"));// ---->ext_goods_list数据块一级
				map_ext_goods.put("market_price", job_ext_goods_list
						.getJSONObject(i).getString("market_price"));
				map_ext_goods.put("goods_number", job_ext_goods_list
						.getJSONObject(i).getString("goods_number"));
				map_ext_goods.put("goods_price", job_ext_goods_list
						.getJSONObject(i).getString("goods_price"));
				map_ext_goods.put("subtotal", job_ext_goods_list
						.getJSONObject(i).getString("subtotal"));
				map_ext_goods.put("goods_thumb", job_ext_goods_list
						.getJSONObject(i).getString("goods_thumb"));
				map_ext_goods.put("goods_sn", job_ext_goods_list
						.getJSONObject(i).getString("goods_sn"));
				map_ext_goods.put("rec_id", job_ext_goods_list.getJSONObject(i)
						.getString("rec_id"));
				map_ext_goods_list.add(map_ext_goods);
			}
			list.add(map_ext_goods_list);
			// 解析ext_goods_list数据块

			// 解析goods_list数据块
			ArrayList<HashMap<String, String>> map_goods_list = new ArrayList<HashMap<String, String>>();
			JSONArray job_array = job_data.getJSONArray("goods_list");
			for (int i = 0; i < job_array.length(); i++) {
				HashMap<String, String> map_goods = new HashMap<String, String>();
				JSONObject job = job_array.getJSONObject(i);
				map_goods.put("rec_id", job.getString("rec_id"));
				map_goods.put("goods_id", job.getString("goods_id"));
				map_goods.put("goods_name", job.getString("goods_name"));
				map_goods.put("goods_sn", job.getString("goods_sn"));
				map_goods.put("market_price", job.getString("market_price"));
				map_goods.put("goods_number", job.getString("goods_number"));
				map_goods.put("goods_price", job.getString("goods_price"));
				map_goods.put("goods_attr", job.getString("goods_attr"));
				map_goods.put("subtotal", job.getString("subtotal"));
				map_goods.put("goods_thumb", job.getString("goods_thumb"));
				map_goods.put("is_gift", job.getString("is_gift"));
				map_goods.put("goods_attr_number",
						job.getString("goods_attr_number"));
				// goods_number is put a second time with the same value.
				map_goods.put("goods_number", job.getString("goods_number"));
				map_goods.put("goods_attr_id", job.getString("goods_attr_id"));
				map_goods.put("goods_attr_desc", job.getString("goods_attr_desc")
						);
				
				
				
				
				map_goods_list.add(map_goods);
			}
			list.add(map_goods_list);
			// 解析goods_list数据块

			// 解析order数据块
			ArrayList<HashMap<String, String>> map_goods = new ArrayList<HashMap<String, String>>();
			// The order block is a single object. It is wrapped in a list so it fits the
			// list-of-lists result.
			HashMap<String, String> map_order_list = new HashMap<String, String>();
			JSONObject job_order = job_data.getJSONObject("order");
			map_order_list.put("order_id", job_order.getString("order_id"));
			map_order_list.put("order_sn", job_order.getString("order_sn"));
			map_order_list.put("user_id", job_order.getString("user_id"));
			map_order_list.put("order_status",
					job_order.getString("order_status"));
			map_order_list.put("shipping_status",
					job_order.getString("shipping_status"));
			map_order_list.put("pay_status", job_order.getString("pay_status"));
			map_order_list.put("consignee", job_order.getString("consignee"));
			map_order_list.put("address", job_order.getString("address"));
			map_order_list.put("tel", job_order.getString("tel"));
			map_order_list.put("email", job_order.getString("email"));
			map_order_list
					.put("order_amount", job_order.getString("order_amount"));
			map_order_list.put("money_paid", job_order.getString("money_paid"));
			map_order_list.put("best_time", job_order.getString("best_time"));
			map_order_list.put("sign_building",
					job_order.getString("sign_building"));
			map_order_list.put("postscript", job_order.getString("postscript"));
			map_order_list.put("shipping_name",
					job_order.getString("shipping_name"));
			map_order_list.put("how_oos", job_order.getString("how_oos"));
			map_order_list
					.put("goods_amount", job_order.getString("goods_amount"));
			map_order_list.put("ship_time_content",
					job_order.getString("ship_time_content"));
			map_order_list.put("inv_type", job_order.getString("inv_type"));
			map_order_list.put("condo", job_order.getString("condo"));
			map_order_list.put("pay_name", job_order.getString("pay_name"));
			map_order_list.put("batchnum", job_order.getString("batchnum"));

			map_order_list.put("total_fee", job_order.getString("total_fee"));
			map_order_list.put("formated_goods_amount",
					job_order.getString("formated_goods_amount"));
			map_order_list.put("formated_discount",
					job_order.getString("formated_discount"));
			map_order_list.put("formated_tax",
					job_order.getString("formated_tax"));
			map_order_list.put("formated_shipping_fee",
					job_order.getString("formated_shipping_fee"));
			map_order_list.put("formated_insure_fee",
					job_order.getString("formated_insure_fee"));
			map_order_list.put("formated_pay_fee",
					job_order.getString("formated_pay_fee"));
			map_order_list.put("formated_pack_fee",
					job_order.getString("formated_pack_fee"));
			map_order_list.put("formated_card_fee",
					job_order.getString("formated_card_fee"));
			map_order_list.put("formated_total_fee",
					job_order.getString("formated_total_fee"));
			map_order_list.put("formated_money_paid",
					job_order.getString("formated_money_paid"));
			map_order_list.put("formated_bonus",
					job_order.getString("formated_bonus"));
			map_order_list.put("formated_integral_money",
					job_order.getString("formated_integral_money"));
			map_order_list.put("formated_surplus",
					job_order.getString("formated_surplus"));
			map_order_list.put("formated_order_amount",
					job_order.getString("formated_order_amount"));
			map_order_list.put("formated_add_time",
					job_order.getString("formated_add_time"));
			
			map_order_list.put("allow_update_address", job_order.getString("allow_update_address"));
			map_order_list.put("exist_real_goods", job_order.getString("exist_real_goods"));
			map_order_list.put("pay_online", job_order.getString("pay_online"));
			map_order_list.put("how_oos_name", job_order.getString("how_oos_name"));
			map_order_list.put("how_surplus_name", job_order.getString("how_surplus_name"));
			map_order_list.put("address_info", job_order.getString("address_info"));
			
			map_goods.add(map_order_list);
			list.add(map_goods);
			// 解析order数据块

			// 解析pack_list数据块,包装数据
			ArrayList<HashMap<String, String>> map_pack_list = new ArrayList<HashMap<String, String>>();
			// pack_list is read from inside data.order, not from data. A missing key here drops
			// only position 3.
			JSONArray jarray = job_order.getJSONArray("pack_list");
			for (int i = 0; i < jarray.length(); i++) {
				HashMap<String, String> map_pack = new HashMap<String, String>();
				map_pack.put("pack_id", jarray.getJSONObject(i).getString(
						"pack_id"));
				map_pack.put("pack_name", jarray.getJSONObject(i).getString(
						"pack_name"));
				map_pack.put("pack_fee", jarray.getJSONObject(i).getString(
						"pack_fee"));
				map_pack.put("pack_desc", jarray.getJSONObject(i).getString(
						"pack_desc"));
				map_pack.put("pack_img", jarray.getJSONObject(i).getString(
						"pack_img"));
				map_pack.put("pack_type", jarray.getJSONObject(i).getString(
						"pack_type"));
				map_pack_list.add(map_pack);
			}
			list.add(map_pack_list);
			// 解析pack_list数据块,包装数据
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 异常订单解析
	 * 
	 * @return
	 */
	public static ArrayList<ArrayList<HashMap<String, String>>> parseAbnormalOrder(
			String objString) {
		// Builds one inner list per order and one map per good. Each map repeats the order-level
		// fields plus more and order_type.
		ArrayList<ArrayList<HashMap<String, String>>> list = new ArrayList<ArrayList<HashMap<String, String>>>();
		try {
			JSONObject dataObject = new JSONObject(objString);
			// 获得more值
			String more = dataObject.getJSONObject("paginated").getString(
					"more");
			// more comes from a paginated object at the top level of the response, read before
			// moving into data. If that object is missing, the list is returned empty.
			dataObject = dataObject.getJSONObject("data");
			// 获得order_type值
			String order_type = dataObject.getString("order_type");
			// 获得order_list中的对象数组
			JSONArray orderArray = dataObject.getJSONArray("order_list");
			for (int i = 0; i < orderArray.length(); i++) {
				ArrayList<HashMap<String, String>> orderList = new ArrayList<HashMap<String, String>>();
				// 单个订单对象
				JSONObject jObject = orderArray.getJSONObject(i);
				// 获得当前订单大类详情
				String order_id = jObject.getString("order_id");
				String order_sn = jObject.getString("order_sn");
				String pay_name = jObject.getString("pay_name");
				String order_handler = jObject.getString("order_handler");
				String shipping_time = jObject.getString("shipping_time");
				String total_count = jObject.getString("total_count");
				String total_fee = jObject.getString("total_fee");
				String consignee = jObject.getString("consignee");
				String error_note = jObject.getString("error_note");
				String consignee_mobile = jObject.getString("consignee_mobile");
				String consignee_addr = jObject.getString("consignee_addr");
				String available_add_err = jObject.getString("available_add_err");
				
				// 获得order_goods数组对象
				JSONArray orderGoodsArray = jObject.getJSONArray("order_goods");
				// An order with an empty order_goods array still adds an empty inner list, unlike
				// myOrderParse, so inner lists can be empty.
				for (int j = 0; j < orderGoodsArray.length(); j++) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					JSONObject orderGoodsObject = orderGoodsArray.getJSONObject(j);
					// 填充更多标志位
					hashMap.put("more", more);
					hashMap.put("order_handler", order_handler);
					hashMap.put("error_note", error_note);
					// 填充数据
					hashMap.put("goods_thumb", orderGoodsObject.getString("goods_thumb"));
					hashMap.put("goods_name", orderGoodsObject.getString("goods_name"));
					hashMap.put("goods_attr_id", orderGoodsObject.getString("goods_attr_id"));
					hashMap.put("goods_number", orderGoodsObject.getString("goods_number"));
					hashMap.put("goods_attr", orderGoodsObject.getString("goods_attr"));
					hashMap.put("attr_price_desc", orderGoodsObject.getString("attr_price_desc"));
					// Both goods_format_pound and goods_pound are required here. If either is
					// missing, this order and every later one are dropped.
					hashMap.put("goods_format_pound", orderGoodsObject.getString("goods_format_pound"));
					hashMap.put("goods_pound", orderGoodsObject.getString("goods_pound"));
					hashMap.put("good_unit", orderGoodsObject.getString("good_unit"));
					hashMap.put("order_id", order_id);
					hashMap.put("order_sn", order_sn);
					hashMap.put("pay_name", pay_name);
					hashMap.put("shipping_time", shipping_time);
					hashMap.put("total_count", total_count);
					hashMap.put("total_fee", total_fee);
					hashMap.put("consignee", consignee);
					hashMap.put("consignee_mobile", consignee_mobile);
					hashMap.put("consignee_addr", consignee_addr);
					hashMap.put("available_add_err", available_add_err);
					hashMap.put("order_type", order_type);
					orderList.add(hashMap);
				}
				list.add(orderList);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析返回的消息
	 * @param obj
	 * @return HashMap<String, String>
	 */
	public static HashMap<String, String> parseMSG(String obj) {
		// Reads the top-level message and stores it before anything else, so it survives a later
		// failure.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(obj);
			String messge = jsonObject.getString("message");
			map.put("message", messge);
			// status is fetched before message is tested. A missing status throws even when the
			// message is not "failed", and then only "message" is returned.
			JSONObject jsonObject2 = jsonObject.getJSONObject("status");
			// error_desc is added only when the message is exactly "failed".
			if("failed".equals(messge)) {
				String error_desc = jsonObject2.getString("error_desc");
				map.put("error_desc", error_desc);
			}
			
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

}
