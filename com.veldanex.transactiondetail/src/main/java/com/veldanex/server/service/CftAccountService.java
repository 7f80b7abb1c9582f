/*
 * Looks up the account bound to a card number with one parameterized query and maps the row to
 * AccountInfo.
 */
package com.veldanex.server.service;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;

import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.DBUtil.RowMapper;

/**
 * 卡账户服务。
 */
public class CftAccountService {

	/**
	 * 卡号对应的账户，未知卡号返回 null。
	 */
	public AccountInfo getAccountInfo(String cardNum) {
		// Blank input returns null without querying, and trim() strips spaces before matching.
		if (StringUtils.isBlank(cardNum)) {
			return null;
		}
		return DBUtil.queryOne("SELECT id, account_no, card_num FROM account_info WHERE card_num = ?",
				new RowMapper<AccountInfo>() {
					public AccountInfo map(ResultSet rs) throws SQLException {
						AccountInfo a = new AccountInfo();
						a.setId(rs.getString("id"));
						a.setAccountNo(rs.getString("account_no"));
						a.setCardNum(rs.getString("card_num"));
						return a;
					}
				}, cardNum.trim());
	}
}
