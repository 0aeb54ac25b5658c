/*
 * Number is a string, not an int. The three-argument constructor fills every field in one step;
 * the empty constructor leaves them null for setters or Gson.
 */
package com.obsalio.model;

/**
 * 付费配件, Gson按字段名输出 goods_id, group_id, number
 */
public class MoneyEntity {
	private String goods_id;
	private String group_id;
	private String number;
	public MoneyEntity(String goods_id, String group_id, String number) {
		super();
		this.goods_id = goods_id;
		this.group_id = group_id;
		this.number = number;
	}
	public MoneyEntity() {
		super();
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
}
