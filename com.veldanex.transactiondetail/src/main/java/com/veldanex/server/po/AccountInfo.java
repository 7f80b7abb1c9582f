/*
 * Plain holder for an account row, filled by CftAccountService from the columns id, account_no and
 * card_num.
 */
package com.veldanex.server.po;

/**
 * 卡账户
 */
public class AccountInfo {

	private String id;
	private String accountNo;
	/**
	 * The value CftAccountService looks the account up by.
	 */
	private String cardNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
}
