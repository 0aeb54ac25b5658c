/*
 * Part of the shop server stand-in: points, points log, exchanges.
 */
package com.obsalio.stub;

public class PointsRoutes {

	static void register(ShopServer s) {
	}
}
