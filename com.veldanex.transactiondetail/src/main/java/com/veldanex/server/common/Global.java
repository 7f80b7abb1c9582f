/*
 * Holds session data in one shared instance: the logged-in Operator, which is null until
 * setCurrentOperator is called.
 */
package com.veldanex.server.common;

import com.veldanex.server.po.Operator;

/**
 * 会话信息: 当前登录的操作员 (由登录模块设置).
 */
public class Global {

	private static final Global INSTANCE = new Global();

	/**
	 * Volatile, so a value set on one thread is seen by reads on other threads.
	 */
	private volatile Operator currentOperator;

	private Global() {
	}

	public static Global getInstance() {
		return INSTANCE;
	}

	public Operator getCurrentOperator() {
		return currentOperator;
	}

	public void setCurrentOperator(Operator currentOperator) {
		this.currentOperator = currentOperator;
	}
}
