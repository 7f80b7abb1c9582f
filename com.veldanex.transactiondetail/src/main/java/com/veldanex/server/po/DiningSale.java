/*
 * Plain record of one dining session: the table, the number of guests and the start time.
 */
package com.veldanex.server.po;

/**
 * 堂食（一次就餐）
 */
public class DiningSale {

	private String id;
	private DiningTable diningTable;
	/**
	 * Integer, so an unknown guest count stays null.
	 */
	private Integer customerNum;
	/**
	 * Stored as text, not as a Date.
	 */
	private String startTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public DiningTable getDiningTable() {
		return diningTable;
	}

	public void setDiningTable(DiningTable diningTable) {
		this.diningTable = diningTable;
	}

	public Integer getCustomerNum() {
		return customerNum;
	}

	public void setCustomerNum(Integer customerNum) {
		this.customerNum = customerNum;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
