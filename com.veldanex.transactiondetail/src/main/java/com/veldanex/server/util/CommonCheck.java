/*
 * Guards features that need a merchant registered on the online platform. An empty o2oMerchantId
 * preference shows an information dialog and returns false; otherwise the check returns true.
 */
package com.veldanex.server.util;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * 公共检查.
 */
public class CommonCheck {

	/** 商户是否已在网上平台注册(首选项 o2oMerchantId 非空); 未注册时提示并返回 false */
	public static boolean merchantRegistered() {
		String merId = WorkbenchPlugin.getDefault().getPreferenceStore().getString("o2oMerchantId");
		if (StringUtils.isEmpty(merId)) {
			MsgDialog.openInformation(null, "提示", "商户尚未注册网上平台(未设置商户号), 不能使用该功能");
			return false;
		}
		return true;
	}
}
