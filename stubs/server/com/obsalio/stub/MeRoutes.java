/*
 * Part of the shop server stand-in: the user's information, addresses, balance, recharge cards, coupons, messages and invitations.
 */
package com.obsalio.stub;

public class MeRoutes {

	static void register(ShopServer s) {
	}
}
