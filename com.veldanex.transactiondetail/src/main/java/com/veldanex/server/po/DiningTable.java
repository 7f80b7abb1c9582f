/*
 * Plain table record; its id and name feed the table combo built for each dining area.
 */
package com.veldanex.server.po;

import java.util.Date;

/**
 * 餐桌
 */
public class DiningTable {

	private String id;
	private String name;
	/**
	 * The area object itself, not its id.
	 */
	private DiningPlace diningPlace;
	/**
	 * Status code kept as text; its values are not interpreted here.
	 */
	private String status;
	private Date createTime;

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

	public DiningPlace getDiningPlace() {
		return diningPlace;
	}

	public void setDiningPlace(DiningPlace diningPlace) {
		this.diningPlace = diningPlace;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
