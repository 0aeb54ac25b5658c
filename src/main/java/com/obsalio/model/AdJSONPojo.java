package com.obsalio.model;

/**
 * 广告图: 图片地址, 类型, 链接地址和商品id
 */
public class AdJSONPojo {
	private String id;
	private String img;
	private String type;
	private String url;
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
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
