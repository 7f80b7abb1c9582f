/*
 * Plain product record linking a price to its unit and category objects.
 */
package com.veldanex.server.po;

import java.math.BigDecimal;

/**
 * 商品
 */
public class Commondity {

	private String id;
	private String name;
	/**
	 * BigDecimal keeps the price exact for money arithmetic.
	 */
	private BigDecimal price;
	/**
	 * Unit and category are held as objects rather than ids, so callers reach their names
	 * directly.
	 */
	private CommondityUnit commondityUnit;
	private CommondityType commondityType;
	/**
	 * Kept as a String; its values are not interpreted here.
	 */
	private String unitCanUsePoint;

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

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public CommondityUnit getCommondityUnit() {
		return commondityUnit;
	}

	public void setCommondityUnit(CommondityUnit commondityUnit) {
		this.commondityUnit = commondityUnit;
	}

	public CommondityType getCommondityType() {
		return commondityType;
	}

	public void setCommondityType(CommondityType commondityType) {
		this.commondityType = commondityType;
	}

	public String getUnitCanUsePoint() {
		return unitCanUsePoint;
	}

	public void setUnitCanUsePoint(String unitCanUsePoint) {
		this.unitCanUsePoint = unitCanUsePoint;
	}
}
