/*
 * Renders charge records for a table whose rows are Object arrays holding the TransLine at index
 * 0, with one branch per column from 1 to 7. Column 3 calls the card info service for the row's
 * card to show its use type. No images are supplied.
 */
package com.veldanex.transactiondetail.provider;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.Operator;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ChargeLineTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	public String getColumnText(Object element, int columnIndex) {
		Object[] objArray = (Object[]) element;
		// Only index 0 is read; any other array entries are ignored.
		TransLine p = (TransLine) objArray[0];
		if (columnIndex == 1) {
			return p.getId().toString();
		} else if (columnIndex == 2) {
			return p.getCardNum();
		} else if (columnIndex == 3) {
			// A service lookup runs each time this cell is rendered. If no card matches the
			// number, the cell shows "-".
			Card card = ServiceFactory.getInstance().getCftCardInfoService().getCardByNum(p.getCardNum());
			return card != null ? ComboItemList.getCardUseById(card.getUseTypeId()) : "-";
		} else if (columnIndex == 4) {
			return p.getTransAmt().toString();
		} else if (columnIndex == 5) {
			return p.getAcquireRewards() + "";
		} else if (columnIndex == 6) {
			return p.getTransTime() + "";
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
