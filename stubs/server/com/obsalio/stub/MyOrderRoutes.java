/*
 * Part of the shop server stand-in: the user's orders, their details and the actions on them.
 */
package com.obsalio.stub;

public class MyOrderRoutes {

	static void register(ShopServer s) {
	}
}
