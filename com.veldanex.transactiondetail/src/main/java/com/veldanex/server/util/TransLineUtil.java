/*
 * Code tables for transaction status and for the online-order status kept in TransLine.selfStatus,
 * plus the shared linear lookup nameOf, which CftConstants also uses.
 */
package com.veldanex.server.util;

/**
 * 交易状态与网上订单状态（TransLine.selfStatus）。
 */
public class TransLineUtil {

	/** 新订单 */
	public static final String ONLINE_ORDER_STATUS_CREATE = "0";
	/** 准备中 */
	public static final String ONLINE_ORDER_STATUS_PREPARING = "1";
	/** 配送中 */
	public static final String ONLINE_ORDER_STATUS_DELIVERING = "2";
	/** 已签收 */
	public static final String ONLINE_ORDER_STATUS_SIGNED = "3";

	/** 网上订单状态，按流转顺序 */
	public static final String[][] ONLINE_ORDER_STATUS = { { ONLINE_ORDER_STATUS_CREATE, "新订单" },
			{ ONLINE_ORDER_STATUS_PREPARING, "准备中" }, { ONLINE_ORDER_STATUS_DELIVERING, "配送中" },
			{ ONLINE_ORDER_STATUS_SIGNED, "已签收" } };

	/** 交易状态 */
	public static final String[][] TRANS_STATUS = { { "0", "成功" }, { "1", "失败" }, { "3", "撤销" }, { "9", "进行中" } };

	public static String getTransStatusByCode(String status) {
		return nameOf(TRANS_STATUS, status);
	}

	public static String onlineOrderStatus(String selfStatus) {
		return nameOf(ONLINE_ORDER_STATUS, selfStatus);
	}

	/**
	 * 代码表查名称，未知或 null 时返回 ""。
	 */
	static String nameOf(String[][] codes, String code) {
		for (String[] c : codes) {
			// The comparison is c[0].equals(code), so a null code matches no row and ends in "".
			// The first matching row wins.
			if (c[0].equals(code)) {
				return c[1];
			}
		}
		return "";
	}
}
