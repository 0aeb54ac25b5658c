/*
 * All four fields are strings, kept exactly as the server sends them. A field missing from the
 * reply stays null, so check before use.
 */
package com.obsalio.model;

/**
 * 商品评论, Gson按字段名读取评论列表
 */
public class CommentsPojo {
	private String author;
	private String content;
	private String create;
	private String rank;
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreate() {
		return create;
	}
	public void setCreate(String create) {
		this.create = create;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
}
