/*
 * Holds one home-page theme as three strings, set and read through plain accessors with no checks,
 * so each stays null until set.
 */
package com.obsalio.model;

/**
 * 首页专题: 专题id(article_id), 图片(thumb)和类型, 由NetDataJson.themeCategory填充
 */
public class HomePojo {
	private String id;
	private String img;
	private String type;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
}
