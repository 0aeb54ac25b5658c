/*
 * Holds pack_id, pack_type and message, filled by the three-argument constructor or by setters;
 * the no-argument constructor leaves all three null.
 */
package com.obsalio.model;

public class FreeEntity {
	private String pack_id;
	private String pack_type;
	private String message;
	public String getPack_id() {
		return pack_id;
	}
	public void setPack_id(String pack_id) {
		this.pack_id = pack_id;
	}
	public String getPack_type() {
		return pack_type;
	}
	public void setPack_type(String pack_type) {
		this.pack_type = pack_type;
	}
	/**
	 * getPack and setPack read and write the message field, so under JavaBeans naming the property
	 * is pack, not message.
	 */
	public String getPack() {
		return message;
	}
	public void setPack(String message) {
		this.message = message;
	}
	public FreeEntity(String pack_id, String pack_type,String message) {
		super();
		this.pack_id = pack_id;
		this.pack_type = pack_type;
		this.message = message;
	}
	public FreeEntity() {
		super();
	}
	
	
}
