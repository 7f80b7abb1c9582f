/*
 * Plain id and name pair for a product category.
 */
package com.veldanex.server.po;

/**
 * 商品类别（厨房单按类别分单）
 */
public class CommondityType {

	private String id;
	private String name;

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
}
