/*
 * Plain staff record; CftBaseService fills id, name and mobile from the joined staff row, and the
 * staff combo shows the id and name.
 */
package com.veldanex.server.po;

/**
 * 员工（送餐员）
 */
public class StaffInfo {

	private String id;
	private String name;
	private String mobile;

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
