/*
 * Holds one coupon record as eighteen String fields with plain accessors. NetDataJson.userCoupon
 * produces lists of these by handing the bonus_list array and this class to DataToObject.ToObj.
 * Amounts, dates and status codes are all kept as text, so any comparison or arithmetic needs
 * parsing by the caller. Nothing here fills defaults, so unset fields are null.
 */
package com.obsalio.model;

public class CouponPojo {
	private String type_id;
	private String type_name;
	private String type_money;
	private String min_goods_amount;
	private String bonus_id;
	private String bonus_type_id;
	private String bonus_sn;
	private String user_id;
	private String used_time;
	private String order_id;
	private String emailed;
	/**
	 * getstatus, status and status_code are three independent fields; none is derived from
	 * another.
	 */
	private String getstatus;
	private String status;
	private String status_code;
	/**
	 * Start and end dates are plain strings with no format check, so testing whether a coupon is
	 * in range means parsing them first.
	 */
	private String use_startdate;
	private String use_enddate;
	/**
	 * Separate from type_money; setting either leaves the other as it was.
	 */
	private String bonus_money_formated;
	private String desc;
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public String getType_id() {
		return this.type_id;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public String getType_name() {
		return this.type_name;
	}
	public void setType_money(String type_money) {
		this.type_money = type_money;
	}
	public String getType_money() {
		return this.type_money;
	}
	public void setMin_goods_amount(String min_goods_amount) {
		this.min_goods_amount = min_goods_amount;
	}
	public String getMin_goods_amount() {
		return this.min_goods_amount;
	}
	public void setBonus_id(String bonus_id) {
		this.bonus_id = bonus_id;
	}
	public String getBonus_id() {
		return this.bonus_id;
	}
	public void setBonus_type_id(String bonus_type_id) {
		this.bonus_type_id = bonus_type_id;
	}
	public String getBonus_type_id() {
		return this.bonus_type_id;
	}
	public void setBonus_sn(String bonus_sn) {
		this.bonus_sn = bonus_sn;
	}
	public String getBonus_sn() {
		return this.bonus_sn;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_id() {
		return this.user_id;
	}
	public void setUsed_time(String used_time) {
		this.used_time = used_time;
	}
	public String getUsed_time() {
		return this.used_time;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getOrder_id() {
		return this.order_id;
	}
	public void setEmailed(String emailed) {
		this.emailed = emailed;
	}
	public String getEmailed() {
		return this.emailed;
	}
	/**
	 * The getter name is get plus the field name, giving getGetstatus, so under JavaBeans naming
	 * the property is getstatus.
	 */
	public void setGetstatus(String getstatus) {
		this.getstatus = getstatus;
	}
	public String getGetstatus() {
		return this.getstatus;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatus() {
		return this.status;
	}
	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}
	public String getStatus_code() {
		return this.status_code;
	}
	public void setUse_startdate(String use_startdate) {
		this.use_startdate = use_startdate;
	}
	public String getUse_startdate() {
		return this.use_startdate;
	}
	public void setUse_enddate(String use_enddate) {
		this.use_enddate = use_enddate;
	}
	public String getUse_enddate() {
		return this.use_enddate;
	}
	public void setBonus_money_formated(String bonus_money_formated) {
		this.bonus_money_formated = bonus_money_formated;
	}
	public String getBonus_money_formated() {
		return this.bonus_money_formated;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDesc() {
		return this.desc;
	}

}
