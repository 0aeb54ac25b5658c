/*
 * Number is an int, so a quantity that was never set is sent as 0 rather than left out.
 */
package com.obsalio.model;

/**
 * 提交购物车的商品, Gson按字段名输出 id, number, spec, rec_id(为空时不输出)
 */
public class CartEntity {
	private String id;
	private int number;
	private String spec;
	private String rec_id;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getSpec() {
		return spec;
	}
	public void setSpec(String spec) {
		this.spec = spec;
	}
	public String getRec_id() {
		return rec_id;
	}
	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}
}
