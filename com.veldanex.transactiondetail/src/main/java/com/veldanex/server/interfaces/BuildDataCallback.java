package com.veldanex.server.interfaces;

/**
 * 选择对话框把选中的数据交回调用方: type 0 为商品 (List&lt;Commondity&gt;), type 1 为餐桌 (List&lt;DiningTable&gt;).
 */
public interface BuildDataCallback {

	/**
	 * Implementations branch on type and cast obj to the matching list.
	 */
	void buildDataCallback(int type, Object obj);
}
