package com.veldanex.server.common;

/**
 * 对话框完成时回调调用方, 如配送对话框把选中的送餐员传回 (objects[0]).
 */
public interface DialogCallBack<T> {

	/**
	 * Each dialog defines the meaning and order of objects and the return value, and callers must
	 * follow it.
	 */
	T execute(Object... objects);
}
