/*
 * Plain reservation record holding contact, party size, table wish and dining time. It is tied to
 * a transaction by id rather than by object.
 */
package com.veldanex.server.po;

import java.util.Date;

/**
 * 订座信息，关联一条交易
 */
public class ReservationInfo {

	private String id;
	/**
	 * Id of the linked trans_line row, held as a String.
	 */
	private String transLineId;
	private Date createTime;
	/**
	 * A Date here, while TransLine keeps its dining time as text.
	 */
	private Date diningTime;
	private String peopleName;
	private String peopleTel;
	/**
	 * Kept as text, like TransLine.peopleNum.
	 */
	private String peopleNum;
	private String tableCondition;
	/**
	 * Table id only, not a DiningTable object.
	 */
	private String diningTableId;
	/**
	 * Uses the codes of CftConstants.RESERVATION_STATUS.
	 */
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTransLineId() {
		return transLineId;
	}

	public void setTransLineId(String transLineId) {
		this.transLineId = transLineId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getDiningTime() {
		return diningTime;
	}

	public void setDiningTime(Date diningTime) {
		this.diningTime = diningTime;
	}

	public String getPeopleName() {
		return peopleName;
	}

	public void setPeopleName(String peopleName) {
		this.peopleName = peopleName;
	}

	public String getPeopleTel() {
		return peopleTel;
	}

	public void setPeopleTel(String peopleTel) {
		this.peopleTel = peopleTel;
	}

	public String getPeopleNum() {
		return peopleNum;
	}

	public void setPeopleNum(String peopleNum) {
		this.peopleNum = peopleNum;
	}

	public String getTableCondition() {
		return tableCondition;
	}

	public void setTableCondition(String tableCondition) {
		this.tableCondition = tableCondition;
	}

	public String getDiningTableId() {
		return diningTableId;
	}

	public void setDiningTableId(String diningTableId) {
		this.diningTableId = diningTableId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
