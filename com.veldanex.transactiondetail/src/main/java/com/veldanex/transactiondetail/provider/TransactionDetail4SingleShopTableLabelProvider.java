/*
 * Renders transactions for a single-shop table from the TransLine element itself, covering columns
 * 1 to 13. Money is rounded to two decimals and codes are mapped to labels. Column 11 works out
 * payment state from status and amounts. Column 13 builds a purchase summary by asking the product
 * service for the line's commodities. Missing values mostly show " - ", and no images are
 * supplied.
 */
package com.veldanex.transactiondetail.provider;

import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.Operator;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CftConstants;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.TransLineUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TransactionDetail4SingleShopTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	public String getColumnText(Object element, int columnIndex) {
		TransLine p = (TransLine) element;
		if (columnIndex == 1) {
			return p.getId().toString();
		} else if (columnIndex == 2) {
			String cardNum = p.getCardNum();
			// Both a null and an empty card number show " - ".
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
			// A null time shows an empty cell; otherwise DateUtil formats it with its default
			// pattern.
			return p.getTransTime() == null ? "" : DateUtil.getDefaultDateFormat(p.getTransTime());
		} else if (columnIndex == 9) {
			return TransLineUtil.getTransStatusByCode(p.getStatus());
		} else if (columnIndex == 10) {
			return CftConstants.getSiningShopDeliveryStatusByCode(p.getSelfStatus());
		} else if (columnIndex == 11) {
			// Status "0" is treated as fully paid whatever the paid amount. For any other status
			// the paid amount decides: null or zero is unpaid, equal to the transaction amount is
			// paid, and anything else is partly paid. For example, 30 paid against 50 gives partly
			// paid.
			if ("0".equals(p.getStatus())) {
				return "已支付";
			} else {
				if (p.getHavePayAmt() == null || p.getHavePayAmt().compareTo(BigDecimal.ZERO) == 0) {
					return "未支付";
				} else {
					// compareTo ignores scale, so 10.0 and 10.00 are equal; a null transaction
					// amount counts as partly paid.
					if (p.getTransAmt() != null && p.getHavePayAmt().compareTo(p.getTransAmt()) == 0) {
						return "已支付";
					} else {
						return "部分支付";
					}
				}
			}
		} else if (columnIndex == 12) {
			Operator operator = p.getOperator();
			return operator == null ? " - " : operator.getUserId();
		} else if (columnIndex == 13) {
			try {
				// Commodity ids and counts are parallel lists separated by ";". The i-th commodity
				// the service returns is paired with the i-th count, so ids "3;5" with counts
				// "2;1" give "name/2,name/1".
				if (StringUtils.isNotEmpty(p.getBuyCommId())) {
					StringBuffer detail = new StringBuffer();
					CftProductService productService = ServiceFactory.getInstance().getCftProductService();
					List<Commondity> commodities = productService.getCommByIdArray(p.getBuyCommId().split(";"));
					String[] counts = p.getBuyCommCount().split(";");
					for (int i = 0; i < commodities.size(); i++) {
						detail.append(commodities.get(i).getName()).append("/").append(counts[i]);
						// A comma goes between entries but not after the last one.
						if (i != commodities.size() - 1) {
							detail.append(",");
						}
					}
					return detail.toString();
				} else {
					return "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		// Column 0 and indexes above 13 return null.
		return null;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
