package com.veldanex.transactiondetail.provider;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * 表格内容: List 或数组输入, null 为空.
 */
public class ContentProvider extends ArrayContentProvider {
}
