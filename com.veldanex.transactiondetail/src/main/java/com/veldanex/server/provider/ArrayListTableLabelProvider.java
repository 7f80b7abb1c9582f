/*
 * Label provider for rows held as arrays, showing each cell via toString.
 */
package com.veldanex.server.provider;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 每行是一个 String[], 第 i 列显示 row[i]; 超出数组长度或为 null 时显示空串.
 */
public class ArrayListTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		// No column shows an image.
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		// Any Object[] row works, not only String[]; other element types show as empty.
		if (element instanceof Object[]) {
			Object[] row = (Object[]) element;
			if (columnIndex >= 0 && columnIndex < row.length && row[columnIndex] != null) {
				return row[columnIndex].toString();
			}
		}
		return "";
	}
}
