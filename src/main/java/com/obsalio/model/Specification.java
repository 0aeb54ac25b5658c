/*
 * Bean for one specification option with a label, an id, a raw price, a formatted price and two
 * description strings, all stored as strings without checks. Through DataToObject's reflection the
 * setter names give the keys label, price, format_price, id, price_desc and pound_desc.
 */
package com.obsalio.model;

/**
 * 规格
 */
public class Specification {
	
	private String label;
	private String price; //价格
	private String format_price; //格式化价格
	private String id;
	private String price_desc;
	private String pound_desc;

	
	public void setLabel(String label){
		this.label = label;
	}
	public String getLabel(){
		return this.label;
	}
	public void setPrice(String price){
		this.price = price;
	}
	public String getPrice(){
		return this.price;
	}
	public void setFormat_price(String format_price){
		this.format_price = format_price;
	}
	public String getFormat_price(){
		return this.format_price;
	}
	public void setId(String id){
		this.id = id;
	}
	public String getId(){
		return this.id;
	}
	public void setPrice_desc(String price_desc){
		this.price_desc = price_desc;
	}
	public String getPrice_desc(){
		return this.price_desc;
	}
	public void setPound_desc(String pound_desc){
		this.pound_desc = pound_desc;
	}
	public String getPound_desc(){
		return this.pound_desc;
	}
}
