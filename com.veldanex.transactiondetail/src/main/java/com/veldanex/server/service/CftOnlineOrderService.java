/*
 * Moves an online order through its states: each public method edits the TransLine, saves it
 * through the shared transaction service, then sends a command name and arguments to the
 * order-sync OSGi service. Saving comes first and tell swallows notification failures, so the
 * local change stands even when the other bundle is absent. The SMS service also calls synch.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.StaffInfo;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.util.TransLineUtil;

import java.util.Collection;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * 网上订单处理: 先修改并保存本地交易, 再通知网上订单平台(cftcard.webapp 的 ISynchService).
 * 平台未安装或通知失败时本地修改照常生效, 只打印异常.
 */
public class CftOnlineOrderService {

	/** 配送: 状态改为配送中, 记录送餐员 */
	public void deliveryOnlineOrder(TransLine line, StaffInfo staff) {
		line.setSelfStatus(TransLineUtil.ONLINE_ORDER_STATUS_DELIVERING);
		line.setStaff(staff);
		save(line);
		tell("deliveryOnlineOrder", line.getOrderNo(), staff == null ? null : staff.getId());
	}

	/** 完成: 客户已签收, 交易成功并已付清 */
	public void completeOnlineOrder(TransLine line) {
		line.setSelfStatus(TransLineUtil.ONLINE_ORDER_STATUS_SIGNED);
		// Status "0" with havePayAmt set to transAmt records the order as succeeded and paid in
		// full.
		line.setStatus("0");
		line.setHavePayAmt(line.getTransAmt());
		save(line);
		tell("completeOnlineOrder", line.getOrderNo());
	}

	/** 准备: 厨房开始备餐 */
	public void prepareOnlineOrder(TransLine line) {
		line.setSelfStatus(TransLineUtil.ONLINE_ORDER_STATUS_PREPARING);
		save(line);
		tell("prepareOnlineOrder", line.getOrderNo());
	}

	/**
	 * 订座订单处理结果: 预订状态 "1" 已取消(交易失败), "2" 已到店(交易成功并已付清).
	 */
	public void preparedOnlineReservationOrde(TransLine line, String status) {
		// Any status other than "1" or "2" leaves the line's fields as they were, yet the line is
		// still saved and the status still sent.
		if ("1".equals(status)) {
			line.setStatus("1");
		} else if ("2".equals(status)) {
			line.setStatus("0");
			line.setHavePayAmt(line.getTransAmt());
		}
		save(line);
		tell("preparedOnlineReservationOrder", line.getOrderNo(), status);
	}

	private void save(TransLine line) {
		ServiceFactory.getInstance().getCftTransLineService().updateTransLine(line);
	}

	private void tell(Object... args) {
		try {
			synch(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用 cftcard.webapp 注册的 (name=orderSynch) 服务; 平台不在或服务未注册时抛出异常.
	 */
	static Object synch(Object... args) throws Exception {
		Bundle bundle = Platform.getBundle("cftcard.webapp");
		// getBundle gives null when the bundle is not installed, and getBundleContext gives null
		// when it is not started; both end in the same exception.
		BundleContext context = bundle == null ? null : bundle.getBundleContext();
		if (context == null) {
			throw new IllegalStateException("网上订单平台(cftcard.webapp)未安装或未启动");
		}
		Collection<ServiceReference<ISynchService>> refs = context.getServiceReferences(
				ISynchService.class, "(name=orderSynch)");
		if (refs.isEmpty()) {
			throw new IllegalStateException("网上订单平台未注册同步服务(name=orderSynch)");
		}
		// When several services match the filter, the first reference returned is used.
		ServiceReference<ISynchService> ref = refs.iterator().next();
		try {
			return context.getService(ref).synch4BundleOSGI(args);
		} finally {
			// Releases the service obtained above even if the call throws.
			context.ungetService(ref);
		}
	}
}
