/*
 * Renders transactions from the TransLine element itself for columns 1 to 14: amounts rounded to
 * two decimals, reward figures, formatted time, order kind and source, status, a derived payment
 * state, operator and description. Missing card, money and operator values show " - ", a missing
 * time shows empty, and no images are supplied.
 */
package com.veldanex.transactiondetail.provider;

import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.message.CftOrderSource;
import com.veldanex.server.po.Operator;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.TransLineUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TransactionDetailTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	public String getColumnText(Object element, int columnIndex) {
		TransLine p = (TransLine) element;
		if (columnIndex == 1) {
			return p.getId().toString();
		} else if (columnIndex == 2) {
			String cardNum = p.getCardNum();
			return StringUtils.isEmpty(cardNum) ? " - " : cardNum;
		} else if (columnIndex == 3) {
			return CftMessageType.getTypeNameByCode(p.getTransCode());
		} else if (columnIndex == 4) {
			return p.getOrgPrice() == null ? " - " : p.getOrgPrice().setScale(2, RoundingMode.HALF_UP).toString();
		} else if (columnIndex == 5) {
			return p.getTransAmt() == null ? " - " : p.getTransAmt().setScale(2, RoundingMode.HALF_UP).toString();
		} else if (columnIndex == 6) {
			return p.getCostRewards() + "";
		} else if (columnIndex == 7) {
			return p.getAcquireRewards() + "";
		} else if (columnIndex == 8) {
			return p.getTransTime() == null ? "" : DateUtil.getDefaultDateFormat(p.getTransTime());
		} else if (columnIndex == 9) {
			// Order type "1" shows as takeout. Every other value, including null, shows as
			// in-store.
			if ("1".equals(p.getOrderType())) {
				return "外卖";
			} else {
				return "店内";
			}
		} else if (columnIndex == 10) {
			// CftOrderSource maps the source code to its display label.
			return CftOrderSource.getOrderSourceByCode(p.getOrderSource());
		} else if (columnIndex == 11) {
			return TransLineUtil.getTransStatusByCode(p.getStatus());
		} else if (columnIndex == 12) {
			// Status "0" means paid outright. Otherwise a null or zero paid amount means unpaid, a
			// paid amount equal to the transaction amount means paid, and the rest is partly paid.
			// For example, 20 paid against 20.00 gives paid.
			if ("0".equals(p.getStatus())) {
				return "已支付";
			} else {
				if (p.getHavePayAmt() == null || p.getHavePayAmt().compareTo(BigDecimal.ZERO) == 0) {
					return "未支付";
				} else {
					// compareTo ignores scale, so 5.0 equals 5.00; a null transaction amount with
					// a nonzero paid amount counts as partly paid.
					if (p.getTransAmt() != null && p.getHavePayAmt().compareTo(p.getTransAmt()) == 0) {
						return "已支付";
					} else {
						return "部分支付";
					}
				}
			}
		} else if (columnIndex == 13) {
			Operator operator = p.getOperator();
			return operator == null ? " - " : operator.getUserId();
		} else if (columnIndex == 14) {
			// The description is passed through unchanged and may be null.
			return p.getDesc();
		}
		// Column 0 and indexes above 14 return null.
		return null;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
