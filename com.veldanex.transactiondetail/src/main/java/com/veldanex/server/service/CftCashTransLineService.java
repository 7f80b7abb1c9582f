/*
 * Lists cash-sale transactions by fixing the base service's transaction code to CASHSALE, and
 * totals them with count, amount and original-price sums.
 */
package com.veldanex.server.service;

import java.util.List;

import com.veldanex.server.message.CftMessageType;

/**
 * 现金交易（CASHSALE）列表服务，行为 TransLine。
 */
public class CftCashTransLineService extends CftBaseService {

	@Override
	protected String fixedTransCode() {
		return CftMessageType.CASHSALE.getTypeCode();
	}

	/**
	 * 一行：[0] 笔数, [1] Σ交易金额, [2] Σ原价。
	 */
	public List<Object[]> getSumArray(Object queryMap) {
		return sum("COUNT(*), SUM(t.trans_amt), SUM(t.org_price)", queryMap);
	}
}
