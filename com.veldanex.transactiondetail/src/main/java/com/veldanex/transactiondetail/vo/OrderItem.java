/*
 * One dish of an order: its name, unit price and quantity. Both numbers are BigDecimal, so a
 * quantity may hold a fraction.
 */
package com.veldanex.transactiondetail.vo;

import java.math.BigDecimal;

/**
 * 订单中的一个餐品: 名称, 单价, 数量.
 */
public class OrderItem {

	private String name;

	private BigDecimal price;

	private BigDecimal quantity;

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

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}
}
