/*
 * Code tables that map status codes to display names for dining tables, reservations and
 * single-shop delivery. Every lookup goes through TransLineUtil.nameOf, so an unknown or null code
 * yields an empty string.
 */
package com.veldanex.server.util;

/**
 * 代码表：餐桌状态、订座状态、单店版配送状态。未知或 null 代码得到 ""。
 */
public class CftConstants {

	public static final String[][] DINING_TABLE_STATUS = { { "0", "空闲" }, { "1", "就餐中" }, { "2", "已预订" } };

	public static final String[][] RESERVATION_STATUS = { { "0", "已预订" }, { "1", "已取消" }, { "2", "已到店" } };

	/** 单店版配送状态（TransLine.selfStatus），"2"、"3" 与网上订单的配送中、已签收一致 */
	public static final String[][] SINGLE_SHOP_DELIVERY_STATUS = { { "1", "待配送" }, { "2", "配送中" },
			{ "3", "已送达" } };

	public static String getDiningTableStatusByCode(String code) {
		return TransLineUtil.nameOf(DINING_TABLE_STATUS, code);
	}

	public static String getReservationStatusByCode(String code) {
		return TransLineUtil.nameOf(RESERVATION_STATUS, code);
	}

	public static String getSiningShopDeliveryStatusByCode(String selfStatus) {
		// The online new-order code "0" has no row in SINGLE_SHOP_DELIVERY_STATUS, so it is caught
		// here before the table lookup.
		if (TransLineUtil.ONLINE_ORDER_STATUS_CREATE.equals(selfStatus)) {
			return "新订单";
		}
		return TransLineUtil.nameOf(SINGLE_SHOP_DELIVERY_STATUS, selfStatus);
	}
}
