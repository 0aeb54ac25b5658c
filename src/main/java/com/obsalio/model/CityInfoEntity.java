/*
 * One region node. parent_id points to the enclosing level, so rows from every level can share one
 * flat shape.
 */
package com.obsalio.model;

/**
 * 地区: id, 名称和上级id
 */
public class CityInfoEntity {
	private String id;
	private String name;
	private String parent_id;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getParent_id() {
		return parent_id;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
}
