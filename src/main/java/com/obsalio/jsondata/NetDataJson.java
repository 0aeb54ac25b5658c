/*
 * Turns server JSON into lists of model objects. Three methods walk a JSONArray element by element
 * and copy named keys into setters. Two take a top-level object, unwrap its "data" member and hand
 * the inner array to a bulk converter. page reads a paging value. Every method catches
 * JSONException, prints the trace and returns what it has built so far, so callers get a shorter
 * or empty list, or 0 from page, instead of an exception.
 */
package com.obsalio.jsondata;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsalio.model.CartPojo;
import com.obsalio.model.CouponPojo;
import com.obsalio.model.HomePojo;
import com.obsalio.model.MessagePojo;
import com.obsalio.model.OrderEntity;
import com.obsalio.util.DataToObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetDataJson {

	/**
	 * Index 0 of the result is always an empty HomePojo, followed by one entry per element that
	 * has article_id, thumb and type. For example, with 3 elements where one lacks type, the list
	 * holds 3 items: the blank plus 2.
	 */
	public static ArrayList<HomePojo> themeCategory(JSONArray themesArray) {
		ArrayList<HomePojo> categorys = new ArrayList<HomePojo>();
		// 首项为空占位
		HomePojo blank = new HomePojo();
		categorys.add(blank);
		for (int i = 0; i < themesArray.length(); i++) {
			JSONObject categoryJson = null;
			try {
				categoryJson = themesArray.getJSONObject(i);
				HomePojo catr = new HomePojo();
				catr.setId(categoryJson.getString("article_id"));
				catr.setImg(categoryJson.getString("thumb"));
				catr.setType(categoryJson.getString("type"));
				// The entry is added only after every key was read, so an element missing any key
				// is skipped whole and the list never holds a half-filled entry.
				categorys.add(catr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return categorys;
	}

	/**
	 * There is no blank head here, unlike themeCategory, but a failing element is skipped the same
	 * way.
	 */
	public static ArrayList<CartPojo> goodsCategory(JSONArray goodsArray) {
		ArrayList<CartPojo> categorys = new ArrayList<CartPojo>();
		for (int i = 0; i < goodsArray.length(); i++) {
			JSONObject categoryJson = null;
			try {
				categoryJson = (JSONObject) goodsArray.get(i);
				CartPojo catr = new CartPojo();
				catr.setName(categoryJson.getString("name"));
				// img must be a nested object holding url; any other value there makes the whole
				// element fail.
				catr.setImg(categoryJson.getJSONObject("img").getString(
						"url"));
				catr.setPrice(categoryJson.getString("shop_price"));
				catr.setGoods_id(categoryJson.getString("goods_id"));
				catr.setType(categoryJson.getString("goods_type"));
				catr.setDesc(categoryJson.getString("good_unit"));
				categorys.add(catr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return categorys;
	}

	/**
	 * Each entry gets four goods fields only: goods_id lands in goods_attr_id and goods_price in
	 * attr_price_desc, so readers must look there.
	 */
	public static ArrayList<OrderEntity> getComment(JSONArray datas) {
		ArrayList<OrderEntity> orderArray = new ArrayList<OrderEntity>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject categoryJson = null;
			try {
				categoryJson = (JSONObject) datas.get(i);
				OrderEntity order = new OrderEntity();
				order.setGoods_name(categoryJson.getString("goods_name"));
				order.setGoods_thumb(categoryJson.getString("goods_thumb"));
				order.setGoods_attr_id(categoryJson.getString("goods_id"));
				order.setAttr_price_desc(categoryJson.getString("goods_price"));
				orderArray.add(order);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderArray;
	}



	/**
	 * 用户优惠券
	 */
	public static ArrayList<CouponPojo> userCoupon(JSONObject datas) {
		ArrayList<CouponPojo> coupons = new ArrayList<CouponPojo>();
		try {
			// A missing data or bonus_list goes to the outer catch, and the empty list is
			// returned.
			JSONObject dataJson = datas.getJSONObject("data");
			// Timestamps in milliseconds are printed to standard output before and after
			// conversion; their difference is the conversion time.
			System.out.println("解析前" + System.currentTimeMillis());
			JSONArray couponArray = dataJson.getJSONArray("bonus_list");
			try {
				// If the conversion throws, coupons keeps the empty list created above, so nothing
				// from the array is returned.
				coupons = DataToObject.ToObj(couponArray,CouponPojo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("解析后" + System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return coupons;
	}

	public static ArrayList<MessagePojo> userMessage(JSONObject datas) {
		ArrayList<MessagePojo> messages = new ArrayList<MessagePojo>();
		try {
			JSONObject dataJson = datas.getJSONObject("data");
			JSONArray messageArray = dataJson.getJSONArray("message_list");
			if (messageArray.length() >= 0) {
				// "" + messageArray yields the array's JSON text. The anonymous TypeToken keeps
				// the ArrayList<MessagePojo> element type that erasure would drop, so Gson builds
				// MessagePojo objects.
				Gson gson = new Gson();
				messages = gson.fromJson("" + messageArray,
						new TypeToken<ArrayList<MessagePojo>>() {
						}.getType());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messages;
	}

	public static int page(JSONObject datas) {
		int page = 0;
		try {
			// A missing paginated object, or a missing or non-numeric more value, leaves page at
			// 0.
			page = datas.getJSONObject("paginated").getInt("more");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return page;
	}
}
