/*
 * Rank is a string, so any text that is set is sent as is; fields that are never set stay null.
 */
package com.obsalio.model;

/**
 * 提交的单个商品评论, Gson按字段名输出 id, rank, content
 */
public class CommentDataEntity {
	private String id;
	private String rank;
	private String content;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
