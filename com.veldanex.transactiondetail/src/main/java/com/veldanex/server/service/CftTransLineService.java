/*
 * Stores and reads trans_line rows. COLUMNS names the 27 writable columns and values builds the
 * matching array in the same order, so insert and update both depend on the two staying aligned.
 * Reads use the base service's column list and mapper and skip rows whose deleted flag is set;
 * deleting only sets that flag. Online order changes reach the database through updateTransLine.
 */
package com.veldanex.server.service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import com.veldanex.server.common.Global;
import com.veldanex.server.po.Operator;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.util.DBUtil;

/**
 * 交易记录服务。带 transCode 条件的查询（TransLineView、RewardTransLineView）返回
 * Object[]{TransLine} 行，其余（TransactionDetailView）返回 TransLine 行。
 */
public class CftTransLineService extends CftBaseService {

	private static final String COLUMNS = "trans_code, card_num, account_num, trans_amt, org_price, have_pay_amt, "
			+ "discount, acquire_rewards, cost_rewards, trans_time, status, self_status, in_or_out, order_type, "
			+ "order_source, order_no, contact_name, contact_mobile, contact_addr, dining_time, people_num, "
			+ "buy_comm_id, buy_comm_count, dining_sale_id, trans_desc, operator_id, staff_id";

	@Override
	protected boolean arrayRows(Map<String, String> query) {
		// A missing or blank transCode, such as " ", gives false, so rows come back as plain
		// TransLine objects.
		return StringUtils.isNotBlank(query.get("transCode"));
	}

	/**
	 * 一行：[0] 笔数, [1] Σ交易金额, [2] Σ原价, [3] Σ获得积分, [4] Σ使用积分（无数据时各和为 null）。
	 */
	public List<Object[]> getSumArray(Object queryMap) {
		return sum("COUNT(*), SUM(t.trans_amt), SUM(t.org_price), SUM(t.acquire_rewards), SUM(t.cost_rewards)",
				queryMap);
	}

	public TransLine getById(String id) {
		return DBUtil.queryOne("SELECT " + TRANS_COLUMNS + TRANS_FROM + " WHERE t.deleted = FALSE AND t.id = ?",
				TRANS_LINE_MAPPER, toLongId(id));
	}

	public TransLine getByOrderNo(String orderNo) {
		// If several live rows share an order number, the highest id is listed first.
		return DBUtil.queryOne("SELECT " + TRANS_COLUMNS + TRANS_FROM
				+ " WHERE t.deleted = FALSE AND t.order_no = ? ORDER BY t.id DESC", TRANS_LINE_MAPPER, orderNo);
	}

	/**
	 * 新增，并把生成的 id 写回 transLine。交易时间为空时取当前时间，操作员为空时取当前登录操作员，
	 * 折扣和获得/使用积分为空时存 0（TransLineDialog 修改时把它们当数字读回）。
	 */
	public void save(TransLine transLine) {
		// Defaults are written back into the caller's object, so it reflects what was stored.
		if (transLine.getTransTime() == null) {
			transLine.setTransTime(new Date());
		}
		if (transLine.getDiscount() == null) {
			transLine.setDiscount(BigDecimal.ZERO);
		}
		if (transLine.getAcquireRewards() == null) {
			transLine.setAcquireRewards(0);
		}
		if (transLine.getCostRewards() == null) {
			transLine.setCostRewards(0);
		}
		if (transLine.getOperator() == null) {
			transLine.setOperator(Global.getInstance().getCurrentOperator());
		}
		// Turns each of the 27 column names into "?", giving one mark per value.
		String marks = COLUMNS.replaceAll("[a-z_]+", "?");
		// The id returned by the insert is written back, so later updateTransLine calls take the
		// update path.
		transLine.setId(DBUtil.insert("INSERT INTO trans_line (" + COLUMNS + ") VALUES (" + marks + ")",
				values(transLine)));
	}

	public void saveOrUpdate(TransLine transLine) {
		updateTransLine(transLine);
	}

	/**
	 * 修改；id 为空时新增。
	 */
	public void updateTransLine(TransLine transLine) {
		// With no id the line is inserted, which also applies save's defaults; the update path
		// does not fill them.
		if (transLine.getId() == null) {
			save(transLine);
			return;
		}
		Object[] values = values(transLine);
		Object[] params = new Object[values.length + 1];
		System.arraycopy(values, 0, params, 0, values.length);
		// The id goes last to match the WHERE clause after the 27 SET pairs.
		params[values.length] = toLongId(transLine.getId());
		String sets = COLUMNS.replaceAll("([a-z_]+)", "$1 = ?");
		DBUtil.update("UPDATE trans_line SET " + sets + " WHERE id = ?", params);
	}

	/**
	 * 删除并记录删除原因：行保留在库中（deleted = TRUE, delete_reason, delete_time），查询不再返回。
	 */
	public void deleteTransLine(TransLine transLine, String reason) {
		// Only the line's id is used; the caller's object is not changed.
		DBUtil.update("UPDATE trans_line SET deleted = TRUE, delete_reason = ?, delete_time = ? WHERE id = ?",
				reason, new Date(), toLongId(transLine.getId()));
	}

	private static Object[] values(TransLine t) {
		// Operator and staff are stored by id, each null when unset; the trans_desc column takes
		// getDesc.
		Operator operator = t.getOperator();
		return new Object[] { t.getTransCode(), t.getCardNum(), t.getAccountNum(), t.getTransAmt(),
				t.getOrgPrice(), t.getHavePayAmt(), t.getDiscount(), t.getAcquireRewards(), t.getCostRewards(),
				t.getTransTime(), t.getStatus(), t.getSelfStatus(), t.getInOrOut(), t.getOrderType(),
				t.getOrderSource(), t.getOrderNo(), t.getContactName(), t.getContactMobile(), t.getContactAddr(),
				t.getDiningTime(), t.getPeopleNum(), t.getBuyCommId(), t.getBuyCommCount(), t.getDiningSaleId(),
				t.getDesc(), operator == null ? null : operator.getId(),
				t.getStaff() == null ? null : t.getStaff().getId() };
	}
}
