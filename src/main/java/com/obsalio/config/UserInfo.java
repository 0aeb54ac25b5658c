/*
 * Process-wide mutable statics for the current user's fields; each stays null until assigned.
 */
package com.obsalio.config;

public class UserInfo {
	public static String userName;
	public static String uid;
	public static String sid;
	public static String id;
	public static String rank_name;
	public static String avatar;
	public static String headUrl;
}
