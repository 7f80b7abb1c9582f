/*
 * Plain operator record; CftBaseService fills it from the joined operator row and sorts by userId.
 */
package com.veldanex.server.po;

/**
 * 操作员
 */
public class Operator {

	private String id;
	private String userId;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
