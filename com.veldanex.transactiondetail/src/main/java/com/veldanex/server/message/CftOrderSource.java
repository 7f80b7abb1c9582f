/*
 * Enumerates order sources as code/name pairs, with a lookup from code to name by linear scan.
 */
package com.veldanex.server.message;

/**
 * 订单来源，typeCode 存于 TransLine.orderSource。
 */
public enum CftOrderSource {

	/**
	 * Codes run from "1" to "3" in declaration order, which is also the combo order.
	 */
	inner("1", "本地开单"),
	online("2", "网络订单"),
	telephone("3", "电话预订");

	private final String typeCode;
	private final String typeName;

	private CftOrderSource(String typeCode, String typeName) {
		this.typeCode = typeCode;
		this.typeName = typeName;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * 按代码取名称，未知或 null 时返回 ""。
	 */
	public static String getOrderSourceByCode(String code) {
		for (CftOrderSource source : values()) {
			if (source.typeCode.equals(code)) {
				return source.typeName;
			}
		}
		return "";
	}
}
