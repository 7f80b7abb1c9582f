/*
 * Holds the order the delivery dialog shows: customer name, mobile and address, the order number,
 * a BigDecimal total, the order time and status kept as plain strings, and the order's item list.
 * It has no logic of its own. Callers fill it through the setters and read it back through the
 * getters.
 */
package com.veldanex.transactiondetail.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 配送对话框显示的订单信息.
 */
public class Order {

	private String customerName;

	private String customerMobile;

	private String customerAddress;

	private String orderNo;

	/**
	 * A BigDecimal, so the amount keeps its exact decimal digits and scale, with no binary
	 * rounding.
	 */
	private BigDecimal totalPrice;

	private String orderTime;

	private String orderStatus;

	/**
	 * Starts as an empty ArrayList, so items can be added without first setting a list.
	 * setOrderItemList stores the caller's own list without copying it, and null is stored as
	 * given.
	 */
	private List<OrderItem> orderItemList = new ArrayList<OrderItem>();

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerMobile() {
		return customerMobile;
	}

	public void setCustomerMobile(String customerMobile) {
		this.customerMobile = customerMobile;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public BigDecimal getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public List<OrderItem> getOrderItemList() {
		return orderItemList;
	}

	public void setOrderItemList(List<OrderItem> orderItemList) {
		this.orderItemList = orderItemList;
	}
}
