/*
 * Plain transaction record filled row by row by CftBaseService's mapper. Each field mirrors one
 * trans_line column, while operator and staff are objects built from joined rows. Codes are kept
 * as Strings and amounts as BigDecimal, and no field is checked or derived here.
 */
package com.veldanex.server.po;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 交易记录（表 trans_line，别名 t）
 */
public class TransLine {

	private String id;
	/**
	 * A CftMessageType code; the transCode and type query keys both filter on it.
	 */
	private String transCode;
	/**
	 * Also the join key to card, whose use type can be filtered; queries match it by substring.
	 */
	private String cardNum;
	private String accountNum;
	/**
	 * Amounts are read with getBigDecimal, so SQL NULL stays null.
	 */
	private BigDecimal transAmt;
	private BigDecimal orgPrice;
	private BigDecimal havePayAmt;
	private BigDecimal discount;
	/**
	 * Points are Integer, so a NULL column stays null instead of becoming 0.
	 */
	private Integer acquireRewards;
	private Integer costRewards;
	/**
	 * Read as a Timestamp. The default sort is by this field, newest first, and the date filter
	 * works on it.
	 */
	private Date transTime;
	/**
	 * One of the codes in TransLineUtil.TRANS_STATUS.
	 */
	private String status;
	/**
	 * Online-order or delivery status code, filtered by the onlineOrderStatus key.
	 */
	private String selfStatus;
	/**
	 * Code "0" or "1", the two choices of the in/out combo.
	 */
	private String inOrOut;
	/**
	 * The dnxf filter excludes code "1" but keeps rows where this field is null.
	 */
	private String orderType;
	private String orderSource;
	private String orderNo;
	private String contactName;
	private String contactMobile;
	private String contactAddr;
	/**
	 * Text, not a Date, unlike ReservationInfo.diningTime.
	 */
	private String diningTime;
	private String peopleNum;
	/**
	 * Both product fields are kept as text; their format is not parsed here.
	 */
	private String buyCommId;
	private String buyCommCount;
	private String diningSaleId;
	/**
	 * Read from the trans_desc column.
	 */
	private String desc;
	/**
	 * Null when the row has no operator_id or the joined operator row is missing.
	 */
	private Operator operator;
	/**
	 * Null when the row has no staff_id or the joined staff row has no name.
	 */
	private StaffInfo staff;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTransCode() {
		return transCode;
	}

	public void setTransCode(String transCode) {
		this.transCode = transCode;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getAccountNum() {
		return accountNum;
	}

	public void setAccountNum(String accountNum) {
		this.accountNum = accountNum;
	}

	public BigDecimal getTransAmt() {
		return transAmt;
	}

	public void setTransAmt(BigDecimal transAmt) {
		this.transAmt = transAmt;
	}

	public BigDecimal getOrgPrice() {
		return orgPrice;
	}

	public void setOrgPrice(BigDecimal orgPrice) {
		this.orgPrice = orgPrice;
	}

	public BigDecimal getHavePayAmt() {
		return havePayAmt;
	}

	public void setHavePayAmt(BigDecimal havePayAmt) {
		this.havePayAmt = havePayAmt;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public Integer getAcquireRewards() {
		return acquireRewards;
	}

	public void setAcquireRewards(Integer acquireRewards) {
		this.acquireRewards = acquireRewards;
	}

	public Integer getCostRewards() {
		return costRewards;
	}

	public void setCostRewards(Integer costRewards) {
		this.costRewards = costRewards;
	}

	public Date getTransTime() {
		return transTime;
	}

	public void setTransTime(Date transTime) {
		this.transTime = transTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSelfStatus() {
		return selfStatus;
	}

	public void setSelfStatus(String selfStatus) {
		this.selfStatus = selfStatus;
	}

	public String getInOrOut() {
		return inOrOut;
	}

	public void setInOrOut(String inOrOut) {
		this.inOrOut = inOrOut;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderSource() {
		return orderSource;
	}

	public void setOrderSource(String orderSource) {
		this.orderSource = orderSource;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public void setContactMobile(String contactMobile) {
		this.contactMobile = contactMobile;
	}

	public String getContactAddr() {
		return contactAddr;
	}

	public void setContactAddr(String contactAddr) {
		this.contactAddr = contactAddr;
	}

	public String getDiningTime() {
		return diningTime;
	}

	public void setDiningTime(String diningTime) {
		this.diningTime = diningTime;
	}

	public String getPeopleNum() {
		return peopleNum;
	}

	public void setPeopleNum(String peopleNum) {
		this.peopleNum = peopleNum;
	}

	public String getBuyCommId() {
		return buyCommId;
	}

	public void setBuyCommId(String buyCommId) {
		this.buyCommId = buyCommId;
	}

	public String getBuyCommCount() {
		return buyCommCount;
	}

	public void setBuyCommCount(String buyCommCount) {
		this.buyCommCount = buyCommCount;
	}

	public String getDiningSaleId() {
		return diningSaleId;
	}

	public void setDiningSaleId(String diningSaleId) {
		this.diningSaleId = diningSaleId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public StaffInfo getStaff() {
		return staff;
	}

	public void setStaff(StaffInfo staff) {
		this.staff = staff;
	}
}
