/*
 * Renders dining tables as text for columns 1 to 5: id, name, dining place name, a status label
 * from CftConstants and creation time. No image is supplied for any column.
 */
package com.veldanex.transactiondetail.provider;

import com.veldanex.server.po.DiningTable;
import com.veldanex.server.util.CftConstants;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class DiningTableTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	public String getColumnText(Object element, int columnIndex) {

		DiningTable table = (DiningTable) element;

		if (columnIndex == 1) {
			return table.getId().toString();
		} else if (columnIndex == 2) {
			return table.getName();
		} else if (columnIndex == 3) {
			// A table with no dining place shows "-" instead of dereferencing null.
			return table.getDiningPlace() == null ? "-" : table.getDiningPlace().getName();
		} else if (columnIndex == 4) {
			return CftConstants.getDiningTableStatusByCode(table.getStatus());
		} else if (columnIndex == 5) {
			return table.getCreateTime().toString();
		}

		// Column 0 and indexes above 5 return null.
		return null;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
