/*
 * Part of the shop server stand-in: the courier's deliveries.
 */
package com.obsalio.stub;

public class CourierRoutes {

	static void register(ShopServer s) {
	}
}
