/*
 * Serializable bean for one package entry: each setter only stores its value and each getter
 * returns it, with no checks or conversion. Prices and discounts are kept as strings, beside
 * preformatted copies in format_pack_fee and format_free_money. DataToObject's reflection derives
 * keys from the accessor names, so setPack_id and getPack_id both map to the key pack_id, and
 * renaming an accessor changes which key fills or is written for that field.
 */
package com.obsalio.model;

import java.io.Serializable;

/**
 * 套餐  实体
 */
public class PackPojo implements Serializable{
	
	private String pack_id;// 套餐id
	private String pack_name; // 套餐名称
	private String pack_img;//套餐图片
	private String pack_fee; //套餐价格
	private String free_money; //套餐优惠
	private String pack_desc; //套餐描述
	
    private String format_pack_fee;
    private String format_free_money;
    private String pack_free;
    /**
     * Unlike the other fields this is an int, so it reads 0 until set; DataToObject can fill it
     * from an Integer or a numeric string.
     */
    private int position;
    private String pack_type;
	
	
    public String getPack_free() {
		return pack_free;
	}
	public void setPack_free(String pack_free) {
		this.pack_free = pack_free;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setPack_id(String pack_id){
		this.pack_id = pack_id;
	}
	public String getPack_id(){
		return this.pack_id;
	}
	public void setPack_name(String pack_name){
		this.pack_name = pack_name;
	}
	public String getPack_name(){
		return this.pack_name;
	}
	public void setPack_img(String pack_img){
		this.pack_img = pack_img;
	}
	public String getPack_img(){
		return this.pack_img;
	}
	public void setPack_fee(String pack_fee){
		this.pack_fee = pack_fee;
	}
	public String getPack_fee(){
		return this.pack_fee;
	}
	public void setFree_money(String free_money){
		this.free_money = free_money;
	}
	public String getFree_money(){
		return this.free_money;
	}
	public void setPack_desc(String pack_desc){
		this.pack_desc = pack_desc;
	}
	public String getPack_desc(){
		return this.pack_desc;
	}
	public void setFormat_pack_fee(String format_pack_fee){
		this.format_pack_fee = format_pack_fee;
	}
	public String getFormat_pack_fee(){
		return this.format_pack_fee;
	}
	public void setFormat_free_money(String format_free_money){
		this.format_free_money = format_free_money;
	}
	public String getFormat_free_money(){
		return this.format_free_money;
	}

    public String getPack_type() {
        return pack_type;
    }

    public void setPack_type(String pack_type) {
        this.pack_type = pack_type;
    }
}
