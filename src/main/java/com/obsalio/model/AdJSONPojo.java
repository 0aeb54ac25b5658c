/*
 * Adds a link address to the id, image and type inherited from HomePojo.
 */
package com.obsalio.model;

/**
 * 广告图: HomePojo 的商品id, 图片地址和类型, 另加链接地址
 */
public class AdJSONPojo extends HomePojo {
	private String url;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
