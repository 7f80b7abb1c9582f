package com.veldanex.server.service;

/**
 * 与网上订单平台同步的OSGi服务, 由 cftcard.webapp 以服务属性 name=orderSynch 注册.
 * args[0] 为命令名, 其余为该命令的参数.
 */
public interface ISynchService {

	/**
	 * The reply depends on the command. For sendSms, only Boolean.TRUE is read as sent.
	 */
	Object synch4BundleOSGI(Object[] args) throws Exception;
}
