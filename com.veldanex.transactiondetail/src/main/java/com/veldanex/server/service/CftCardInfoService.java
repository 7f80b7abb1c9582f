/*
 * Reads the card table: getCardByNum maps one row to a Card by exact, trimmed card number, and
 * findCardNumsStartWith lists up to 20 sorted numbers beginning with a trimmed prefix for
 * autocompletion.
 */
package com.veldanex.server.service;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import com.veldanex.server.po.Card;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.DBUtil.RowMapper;

/**
 * 会员卡服务。
 */
public class CftCardInfoService {

	/**
	 * 按卡号取卡，未知卡号返回 null。
	 */
	public Card getCardByNum(String cardNum) {
		// Null input returns null without querying.
		if (cardNum == null) {
			return null;
		}
		return DBUtil.queryOne("SELECT id, card_num, use_type_id FROM card WHERE card_num = ?",
				new RowMapper<Card>() {
					public Card map(ResultSet rs) throws SQLException {
						Card c = new Card();
						c.setId(rs.getString("id"));
						c.setCardNum(rs.getString("card_num"));
						c.setUseTypeId(rs.getString("use_type_id"));
						return c;
					}
				}, cardNum.trim());
	}

	/**
	 * 以 prefix 开头的卡号（按卡号排序，最多 20 个），供卡号自动完成。
	 */
	public List<String> findCardNumsStartWith(String prefix) {
		// Null becomes an empty prefix, so the pattern is "%" and the first 20 numbers in order
		// are returned; " 62" becomes "62%".
		String p = prefix == null ? "" : prefix.trim();
		return DBUtil.query("SELECT card_num FROM card WHERE card_num LIKE ? ORDER BY card_num LIMIT 20",
				new RowMapper<String>() {
					public String map(ResultSet rs) throws SQLException {
						return rs.getString(1);
					}
				}, p + "%");
	}
}
