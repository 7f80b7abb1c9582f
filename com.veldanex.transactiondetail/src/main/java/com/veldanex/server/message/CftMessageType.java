/*
 * Enumerates transaction types as code/name pairs; the lookup scans values() for a matching code.
 */
package com.veldanex.server.message;

/**
 * 交易（报文）类型，typeCode 存于 TransLine.transCode。
 */
public enum CftMessageType {

	SALE("1001", "会员消费"),
	CASHSALE("1002", "现金消费"),
	CHARGE("2001", "充值"),
	/**
	 * Declaration order, not code order, decides combo order, so REWARDS_SALE comes after CHARGE.
	 */
	REWARDS_SALE("1003", "积分消费");

	private final String typeCode;
	private final String typeName;

	private CftMessageType(String typeCode, String typeName) {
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
	public static String getTypeNameByCode(String code) {
		for (CftMessageType type : values()) {
			// Comparing from the constant's side means a null code simply fails to match.
			if (type.typeCode.equals(code)) {
				return type.typeName;
			}
		}
		return "";
	}
}
