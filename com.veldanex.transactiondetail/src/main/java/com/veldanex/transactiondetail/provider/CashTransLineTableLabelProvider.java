/*
 * Turns a TransLine into the text cells of a cash transaction table, one branch per column from 1
 * to 8, and supplies no images. Here the element is the TransLine itself and not an Object array,
 * unlike the charge, reward and plain line providers.
 */
package com.veldanex.transactiondetail.provider;

import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.Operator;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.util.TransLineUtil;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CashTransLineTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	public String getColumnText(Object element, int columnIndex) {
		TransLine p = (TransLine) element;
		// Column 0 and any index above 8 return null.
		if (columnIndex == 1) {
			return p.getId().toString();
		} else if (columnIndex == 2) {
			return p.getCardNum();
		} else if (columnIndex == 3) {
			return CftMessageType.getTypeNameByCode(p.getTransCode());
		} else if (columnIndex == 4) {
			// A null amount leaves the cell empty. Other amounts print at their stored scale, with
			// no rounding to two places.
			return p.getTransAmt() == null ? "" : p.getTransAmt().toString();
		} else if (columnIndex == 5) {
			return p.getOrgPrice() == null ? "" : p.getOrgPrice().toString();
		} else if (columnIndex == 6) {
			return p.getTransTime() + "";
		} else if (columnIndex == 7) {
			return TransLineUtil.getTransStatusByCode(p.getStatus());
		} else if (columnIndex == 8) {
			Operator operator = p.getOperator();
			// A line with no operator shows an empty cell.
			return operator == null ? "" : operator.getUserId();
		}
		return null;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
