/*
 * Carries one goods attribute record as eight independent String fields, each set and read only
 * through its own getter and setter. Nothing is validated, converted or derived, so prices stay
 * text and unset fields stay null.
 */
package com.obsalio.model;

public class BoundsPojo{
	private String attr_id;
	/**
	 * Kept apart from goods_attr_price and attr_price; setting one never changes the others, so
	 * callers must fill each field they read.
	 */
	private String goods_attr_format_price;
	private String goods_attr_price;
	private String goods_attr_id;
	private String goods_id;
	private String attr_price_desc;
	private String attr_price;
	private String attr_value;
	public void setAttr_id(String attr_id){
		this.attr_id = attr_id;
	}
	public String getAttr_id(){
		return this.attr_id;
	}
	public void setGoods_attr_format_price(String goods_attr_format_price){
		this.goods_attr_format_price = goods_attr_format_price;
	}
	public String getGoods_attr_format_price(){
		return this.goods_attr_format_price;
	}
	public void setGoods_attr_price(String goods_attr_price){
		this.goods_attr_price = goods_attr_price;
	}
	public String getGoods_attr_price(){
		return this.goods_attr_price;
	}
	public void setGoods_attr_id(String goods_attr_id){
		this.goods_attr_id = goods_attr_id;
	}
	public String getGoods_attr_id(){
		return this.goods_attr_id;
	}
	public void setGoods_id(String goods_id){
		this.goods_id = goods_id;
	}
	public String getGoods_id(){
		return this.goods_id;
	}
	public void setAttr_price_desc(String attr_price_desc){
		this.attr_price_desc = attr_price_desc;
	}
	public String getAttr_price_desc(){
		return this.attr_price_desc;
	}
	public void setAttr_price(String attr_price){
		this.attr_price = attr_price;
	}
	public String getAttr_price(){
		return this.attr_price;
	}
	public void setAttr_value(String attr_value){
		this.attr_value = attr_value;
	}
	public String getAttr_value(){
		return this.attr_value;
	}
}
