/*
 * Holds one message entry as seven String fields. NetDataJson.userMessage builds these with a
 * default Gson, which matches JSON keys to field names exactly and writes the fields directly
 * rather than through the setters. Renaming a field therefore stops that key from being read, keys
 * with no matching field are ignored, and missing keys leave null.
 */
package com.obsalio.model;

public class MessagePojo {
	private String msg_id;
	private String msg_content;
	private String msg_time;
	private String msg_title;
	private String message_img;
	private String detail_id;
	private String msg_type;

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getMsg_id() {
		return this.msg_id;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getMsg_content() {
		return this.msg_content;
	}

	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
	}

	public String getMsg_time() {
		return this.msg_time;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsg_title() {
		return this.msg_title;
	}

	public void setMessage_img(String message_img) {
		this.message_img = message_img;
	}

	public String getMessage_img() {
		return this.message_img;
	}

	public void setDetail_id(String detail_id) {
		this.detail_id = detail_id;
	}

	public String getDetail_id() {
		return this.detail_id;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getMsg_type() {
		return this.msg_type;
	}

}
