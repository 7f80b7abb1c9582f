/*
 * Publishes four source variables that say whether each transaction menu item is available to the
 * logged-in operator. getCurrentState reads the current operator from Global, fetches that
 * operator's functions keyed by function id, and maps every source name to ENABLED if its id is a
 * key and DISENABLED if not. The provider holds no state, has nothing to dispose and fires no
 * change events, so values are recomputed only when the framework calls getCurrentState.
 */
package com.veldanex.transactiondetail.menu.provider;

import com.veldanex.server.common.Global;
import com.veldanex.server.po.Function;
import com.veldanex.server.po.Operator;
import com.veldanex.server.service.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;

public class TransactiondetailMenuProvider extends AbstractSourceProvider {
	/**
	 * Each function id below is paired with the source name declared right after it; the id is
	 * looked up as a key of the operator's function map.
	 */
	private static final int TRANSLINE_INDEX = 11; // 交易明细
	private static final String TRANSLINE_STATE = "transLine.visible";

	private static final int CASH_TRANSLINE_INDEX = 41; // 现金交易明细
	private static final String CASH_TRANSLINE_STATE = "cashTransLine.visible";

	private static final int REWARD_TRANSLINE_INDEX = 24; // 充赠记录(充值已赠送记录)
	private static final String REWARD_TRANSLINE_STATE = "rewardTransLine.visible";

	private static final int CHARGELINE_INDEX = 25; // 充值记录(卡的充值记录)
	private static final String CHARGELINE_STATE = "chargeLine.visible";

	private static final String ENABLED = "ENABLED";

	private static final String DISENABLED = "DISENABLED";

	public void dispose() {

	}

	/**
	 * Must name exactly the keys that buileEnableOrNotMap puts into the state map.
	 */
	public String[] getProvidedSourceNames() {
		return new String[] { TRANSLINE_STATE, CASH_TRANSLINE_STATE, REWARD_TRANSLINE_STATE, CHARGELINE_STATE };
	}

	public Map<String, String> getCurrentState() {
		Operator operator = Global.getInstance().getCurrentOperator();
		// Requires a current operator, because its id selects the function map.
		return buileEnableOrNotMap(ServiceFactory.findFunctionsMapByOperId(operator.getId()));
	}

	/**
	 * Example: if the map's keys are 11 and 25 only, transLine.visible and chargeLine.visible
	 * become ENABLED, while cashTransLine.visible and rewardTransLine.visible become DISENABLED.
	 * int constants autobox to Integer for containsKey.
	 */
	private Map<String, String> buileEnableOrNotMap(Map<Integer, Function> functionMap) {
		Map<String, String> result = new HashMap<String, String>();

		result.put(TRANSLINE_STATE, functionMap.containsKey(TRANSLINE_INDEX) ? ENABLED : DISENABLED);
		result.put(CASH_TRANSLINE_STATE, functionMap.containsKey(CASH_TRANSLINE_INDEX) ? ENABLED : DISENABLED);
		result.put(REWARD_TRANSLINE_STATE, functionMap.containsKey(REWARD_TRANSLINE_INDEX) ? ENABLED : DISENABLED);
		result.put(CHARGELINE_STATE, functionMap.containsKey(CHARGELINE_INDEX) ? ENABLED : DISENABLED);

		return result;
	}

}
