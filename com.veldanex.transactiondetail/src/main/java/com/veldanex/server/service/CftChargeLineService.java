/*
 * Lists charge transactions by fixing the transaction code to CHARGE and turning each row into a
 * TransLine paired with the card it names, plus count, amount and reward totals.
 */
package com.veldanex.server.service;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.TransLine;

/**
 * 充值（CHARGE）列表服务，行为 Object[]{TransLine, Card}（卡不存在时 Card 为 null）。
 */
public class CftChargeLineService extends CftBaseService {

	@Override
	protected String fixedTransCode() {
		return CftMessageType.CHARGE.getTypeCode();
	}

	@Override
	protected Object toRow(TransLine line, ResultSet rs, boolean arrayRows) throws SQLException {
		Card card = null;
		// c_id is null when the row has no matching card, which leaves the pair's second slot
		// null; the card number is copied from the line itself, not from the card columns.
		if (rs.getString("c_id") != null) {
			card = new Card();
			card.setId(rs.getString("c_id"));
			card.setCardNum(line.getCardNum());
			card.setUseTypeId(rs.getString("c_use_type_id"));
		}
		return new Object[] { line, card };
	}

	/**
	 * 一行：[0] 笔数, [1] Σ充值金额, [2] Σ赠送积分。
	 */
	public List<Object[]> getSumArray(Object queryMap) {
		return sum("COUNT(*), SUM(t.trans_amt), SUM(t.acquire_rewards)", queryMap);
	}
}
