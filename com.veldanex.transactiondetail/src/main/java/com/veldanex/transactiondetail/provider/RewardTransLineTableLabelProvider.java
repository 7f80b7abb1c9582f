/*
 * Renders reward-spending records for a table whose rows are Object arrays with the TransLine at
 * index 0. Columns 1 to 7 are covered, with the type and status codes turned into labels by
 * CftMessageType and TransLineUtil. No images are supplied.
 */
package com.veldanex.transactiondetail.provider;

import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.Operator;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.util.TransLineUtil;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class RewardTransLineTableLabelProvider extends LabelProvider implements ITableLabelProvider {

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
			// Shows cost rewards, meaning rewards spent, not a money amount. Concatenating with ""
			// gives their text form.
			return p.getCostRewards() + "";
		} else if (columnIndex == 5) {
			return p.getTransTime() + "";
		} else if (columnIndex == 6) {
			return TransLineUtil.getTransStatusByCode(p.getStatus());
		} else if (columnIndex == 7) {
			Operator operator = p.getOperator();
			return operator == null ? "" : operator.getUserId();
		}
		// Column 0 and indexes above 7 return null.
		return null;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
