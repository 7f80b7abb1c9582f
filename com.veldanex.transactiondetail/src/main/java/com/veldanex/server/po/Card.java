/*
 * Plain holder for a card's id, number and use type.
 */
package com.veldanex.server.po;

/**
 * 会员卡（表 card，别名 c）
 */
public class Card {

	private String id;
	private String cardNum;
	/**
	 * Matches a card_use_type id; CftBaseService filters and sorts transactions on c.use_type_id.
	 */
	private String useTypeId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getUseTypeId() {
		return useTypeId;
	}

	public void setUseTypeId(String useTypeId) {
		this.useTypeId = useTypeId;
	}
}
