/*
 * Reports which edition runs, read from the veldanex.edition system property with "2" as the
 * default, and whether the staff and dining bundles are installed in the OSGi platform.
 */
package com.veldanex.server.util;

import org.eclipse.core.runtime.Platform;

/**
 * 版本及可选插件的判断.
 */
public class CftBundleUtil {

	/** "1" 通用版, "2" 单店版; 由系统属性 veldanex.edition 设置, 默认 "2" */
	public static String getCftVersion() {
		return System.getProperty("veldanex.edition", "2");
	}

	/** 是否安装了员工插件 */
	public static boolean haveStaffPlugin() {
		return Platform.getBundle("com.veldanex.staff") != null;
	}

	/** 是否安装了餐饮插件 */
	public static boolean haveDiningPlugin() {
		return Platform.getBundle("com.veldanex.dining") != null;
	}
}
