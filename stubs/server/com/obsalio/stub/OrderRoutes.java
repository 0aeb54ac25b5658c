/*
 * Part of the shop server stand-in: ordering (one-step buy), payment and the payment callback.
 */
package com.obsalio.stub;

public class OrderRoutes {

	static void register(ShopServer s) {
	}
}
