/*
 * Sends an SMS through the order-sync service's sendSms command; only a Boolean.TRUE reply counts
 * as sent, and any failure is printed and returns false.
 */
package com.veldanex.server.service;

/**
 * 短信服务: 通过网上订单平台(cftcard.webapp)发送短信.
 */
public class CftSmsService {

	/** 返回短信是否已发出; 平台不在或拒绝时为 false */
	public boolean sendSimpleSms(String merchantId, String mobile, String content) {
		try {
			return Boolean.TRUE.equals(CftOnlineOrderService.synch("sendSms", merchantId, mobile, content));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
