/*
 * Part of the shop server stand-in: goods detail, points goods detail, comments and the cart.
 */
package com.obsalio.stub;

public class GoodsRoutes {

	static void register(ShopServer s) {
	}
}
