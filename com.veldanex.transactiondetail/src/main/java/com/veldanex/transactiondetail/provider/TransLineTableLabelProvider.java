/*
 * Renders general transaction lines for a table whose rows are Object arrays with the TransLine at
 * index 0, covering columns 1 to 10. Money columns are rounded for display only, codes are mapped
 * to readable labels, and no images are supplied.
 */
package com.veldanex.transactiondetail.provider;

import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.Operator;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.util.TransLineUtil;

import java.math.RoundingMode;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TransLineTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	public String getColumnText(Object element, int columnIndex) {
		Object[] objArray = (Object[]) element;
		TransLine p = (TransLine) objArray[0];
		if (columnIndex == 1) {
			return p.getId().toString();
		} else if (columnIndex == 2) {
			return p.getCardNum();
		} else if (columnIndex == 3) {
			return CftMessageType.getTypeNameByCode(p.getTransCode());
		} else if (columnIndex == 4) {
			// setScale(2, HALF_UP) only rounds the displayed copy. For example 12.345 shows as
			// 12.35 and 7 shows as 7.00, while a null amount gives an empty cell.
			return p.getTransAmt() == null ? "" : p.getTransAmt().setScale(2, RoundingMode.HALF_UP).toString();
		} else if (columnIndex == 5) {
			return p.getOrgPrice() == null ? "" : p.getOrgPrice().setScale(2, RoundingMode.HALF_UP).toString(); // 要保留两位
		} else if (columnIndex == 6) {
			return p.getAcquireRewards() + ""; // 消费赠送
		} else if (columnIndex == 7) {
			return p.getTransTime() + "";
		} else if (columnIndex == 8) {
			return TransLineUtil.getTransStatusByCode(p.getStatus());
		} else if (columnIndex == 9) {
			// The description is returned as is, so a null description reaches the viewer as null.
			return p.getDesc();
		} else if (columnIndex == 10) {
			Operator operator = p.getOperator();
			return operator == null ? "" : operator.getUserId();
		}
		// Column 0 and indexes above 10 return null.
		return null;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
