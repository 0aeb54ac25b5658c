/*
 * Plain holder filled by setters. One class serves goods, cart rows and category tabs, so which
 * fields are set depends on the caller. Prices and totals are kept as strings and must be parsed
 * before any arithmetic. num and bang start at 0 and checked starts false.
 */
package com.obsalio.model;

import java.util.ArrayList;

/**
 * 商品/购物车条目, 也用作分类标签(name, category_id). 各处用setter手动填充
 */
public class CartPojo {
	private String rec_id;
	private String goods_id;
	private String category_id;
	private String name;
	private String img;
	private String type;
	private String desc;
	private String price;
	private String catprice;
	private String total;
	private int num;
	private int bang;
	/**
	 * A new item is unchecked until setChecked(true) is called.
	 */
	private boolean checked;
	private String spec;
	/**
	 * spece holds Specification items and specifications holds BoundsPojo items; both stay null,
	 * not empty, until they are set.
	 */
	private ArrayList<Specification> spece;
	private ArrayList<BoundsPojo> specifications;
	private String warm;
	/**
	 * Unlike the string price fields, this one is a long.
	 */
	private long price_change;
	public CartPojo() {
		super();
	}
	/**
	 * 分类标签: 名称和分类id
	 */
	public CartPojo(String name, String category_id) {
		super();
		this.name = name;
		this.category_id = category_id;
	}
	public String getRec_id() {
		return rec_id;
	}
	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCatprice() {
		return catprice;
	}
	public void setCatprice(String catprice) {
		this.catprice = catprice;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getBang() {
		return bang;
	}
	public void setBang(int bang) {
		this.bang = bang;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String getSpec() {
		return spec;
	}
	public void setSpec(String spec) {
		this.spec = spec;
	}
	public ArrayList<Specification> getSpece() {
		return spece;
	}
	public void setSpece(ArrayList<Specification> spece) {
		this.spece = spece;
	}
	public ArrayList<BoundsPojo> getSpecifications() {
		return specifications;
	}
	public void setSpecifications(ArrayList<BoundsPojo> specifications) {
		this.specifications = specifications;
	}
	public String getWarm() {
		return warm;
	}
	public void setWarm(String warm) {
		this.warm = warm;
	}
	public long getPrice_change() {
		return price_change;
	}
	public void setPrice_change(long price_change) {
		this.price_change = price_change;
	}
}
