/*
 * Plain id and name pair with an Integer id.
 */
package com.veldanex.server.po;

/**
 * 功能权限
 */
public class Function {

	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
