/*
 * Base for transaction list services. buildWhere turns a map of query keys into SQL conditions and
 * bind values, and findPagerResult and sum run that condition over trans_line joined with card,
 * operator and staff. findPagerResult counts matching rows first, then fetches one sorted page and
 * stores both in the PageObject. Subclasses narrow results through fixedTransCode and change row
 * shape through arrayRows and toRow. Rows marked deleted never appear, while remove deletes a row
 * outright.
 */
package com.veldanex.server.service;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import com.veldanex.server.common.PageObject;
import com.veldanex.server.po.Operator;
import com.veldanex.server.po.StaffInfo;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.DBUtil.RowMapper;

/**
 * 交易列表服务的基类：按查询条件（Map&lt;String,String&gt;，null 或空值表示不过滤）分页查询交易、
 * 统计、删除。交易表别名 t，卡表别名 c。
 */
public abstract class CftBaseService {

	/** 视图传来的排序键 → 列；其他键忽略 */
	private static final Map<String, String> SORT_COLUMNS = new HashMap<String, String>();
	static {
		// Only keys listed here reach the ORDER BY text; transCode is mapped both with and without
		// the t. prefix.
		SORT_COLUMNS.put("t.cardNum", "t.card_num");
		SORT_COLUMNS.put("transCode", "t.trans_code");
		SORT_COLUMNS.put("t.transCode", "t.trans_code");
		SORT_COLUMNS.put("t.transAmt", "t.trans_amt");
		SORT_COLUMNS.put("t.orgPrice", "t.org_price");
		SORT_COLUMNS.put("t.acquireRewards", "t.acquire_rewards");
		SORT_COLUMNS.put("t.costRewards", "t.cost_rewards");
		SORT_COLUMNS.put("t.transTime", "t.trans_time");
		SORT_COLUMNS.put("t.status", "t.status");
		SORT_COLUMNS.put("t.desc", "t.trans_desc");
		SORT_COLUMNS.put("t.operator", "o.user_id");
		SORT_COLUMNS.put("t.orderType", "t.order_type");
		SORT_COLUMNS.put("t.orderSource", "t.order_source");
		SORT_COLUMNS.put("c.useTypeId", "c.use_type_id");
	}

	/**
	 * Joined columns get o_, s_ and c_ aliases so they don't clash with trans_line labels such as
	 * id that the mapper reads.
	 */
	protected static final String TRANS_COLUMNS = "t.*, o.user_id AS o_user_id, o.name AS o_name, "
			+ "s.name AS s_name, s.mobile AS s_mobile, c.id AS c_id, c.use_type_id AS c_use_type_id";

	/**
	 * The LEFT JOINs keep transactions that have no card, operator or staff row.
	 */
	protected static final String TRANS_FROM = " FROM trans_line t LEFT JOIN card c ON c.card_num = t.card_num"
			+ " LEFT JOIN operator o ON o.id = t.operator_id LEFT JOIN staff_info s ON s.id = t.staff_id";

	protected static final RowMapper<TransLine> TRANS_LINE_MAPPER = new RowMapper<TransLine>() {
		public TransLine map(ResultSet rs) throws SQLException {
			TransLine t = new TransLine();
			t.setId(rs.getString("id"));
			t.setTransCode(rs.getString("trans_code"));
			t.setCardNum(rs.getString("card_num"));
			t.setAccountNum(rs.getString("account_num"));
			t.setTransAmt(rs.getBigDecimal("trans_amt"));
			t.setOrgPrice(rs.getBigDecimal("org_price"));
			t.setHavePayAmt(rs.getBigDecimal("have_pay_amt"));
			t.setDiscount(rs.getBigDecimal("discount"));
			// getObject keeps SQL NULL as null where getInt would give 0.
			t.setAcquireRewards((Integer) rs.getObject("acquire_rewards"));
			t.setCostRewards((Integer) rs.getObject("cost_rewards"));
			t.setTransTime(rs.getTimestamp("trans_time"));
			t.setStatus(rs.getString("status"));
			t.setSelfStatus(rs.getString("self_status"));
			t.setInOrOut(rs.getString("in_or_out"));
			t.setOrderType(rs.getString("order_type"));
			t.setOrderSource(rs.getString("order_source"));
			t.setOrderNo(rs.getString("order_no"));
			t.setContactName(rs.getString("contact_name"));
			t.setContactMobile(rs.getString("contact_mobile"));
			t.setContactAddr(rs.getString("contact_addr"));
			t.setDiningTime(rs.getString("dining_time"));
			t.setPeopleNum(rs.getString("people_num"));
			t.setBuyCommId(rs.getString("buy_comm_id"));
			t.setBuyCommCount(rs.getString("buy_comm_count"));
			t.setDiningSaleId(rs.getString("dining_sale_id"));
			t.setDesc(rs.getString("trans_desc"));
			// Both checks are needed. If operator_id is set but no operator row matches, or that
			// row's user_id is null, o_user_id is null and no Operator is attached.
			if (rs.getString("operator_id") != null && rs.getString("o_user_id") != null) {
				Operator o = new Operator();
				o.setId(rs.getString("operator_id"));
				o.setUserId(rs.getString("o_user_id"));
				o.setName(rs.getString("o_name"));
				t.setOperator(o);
			}
			if (rs.getString("staff_id") != null && rs.getString("s_name") != null) {
				StaffInfo s = new StaffInfo();
				s.setId(rs.getString("staff_id"));
				s.setName(rs.getString("s_name"));
				s.setMobile(rs.getString("s_mobile"));
				t.setStaff(s);
			}
			return t;
		}
	};

	/**
	 * 分页查询：page.pageSize 为 0 时取全部行；结果放入 page.result，总数放入 page.totalCount。
	 */
	public void findPagerResult(PageObject page, Object queryMap) {
		Map<String, String> query = toMap(queryMap);
		List<Object> params = new ArrayList<Object>();
		String where = buildWhere(query, params);
		// The count runs first, with only the WHERE parameters, before the LIMIT and OFFSET values
		// are added to the same list.
		Number total = (Number) DBUtil.queryArray("SELECT COUNT(*)" + TRANS_FROM + where, params.toArray()).get(0)[0];
		page.setTotalCount(total.intValue());

		String sql = "SELECT " + TRANS_COLUMNS + TRANS_FROM + where + " ORDER BY ";
		// An unknown or null orderBy adds no leading sort column.
		String column = page.getOrderBy() == null ? null : SORT_COLUMNS.get(page.getOrderBy().trim());
		if (column != null) {
			sql += column + (page.isAsc() ? " ASC" : " DESC") + ", ";
		}
		// trans_time and id always close the ORDER BY so pages stay stable on ties. For example,
		// orderBy "t.transAmt" descending gives ORDER BY t.trans_amt DESC, t.trans_time DESC, t.id
		// DESC.
		sql += "t.trans_time DESC, t.id DESC";
		int pageSize = page.getPageSize();
		if (pageSize > 0) {
			// The requested page is clamped to the last page: 45 rows, pageSize 20 and pageIndex 5
			// give 3 pages, index 3 and offset 40. With no rows the page count is still 1, so the
			// offset is 0. The clamped index is written back into page.
			int pageCount = Math.max(1, (total.intValue() + pageSize - 1) / pageSize);
			int pageIndex = Math.min(Math.max(1, page.getPageIndex()), pageCount);
			page.setPageIndex(pageIndex);
			sql += " LIMIT ? OFFSET ?";
			params.add(pageSize);
			params.add((pageIndex - 1) * pageSize);
		}
		// Read once per query, so every row of one result has the same shape.
		final boolean arrayRows = arrayRows(query);
		page.setResult(DBUtil.query(sql, new RowMapper<Object>() {
			public Object map(ResultSet rs) throws SQLException {
				return toRow(TRANS_LINE_MAPPER.map(rs), rs, arrayRows);
			}
		}, params.toArray()));
	}

	/**
	 * 删除一条交易（不留记录）。
	 */
	public void remove(TransLine transLine) {
		// A null id binds null; an id that is not a number throws NumberFormatException.
		DBUtil.update("DELETE FROM trans_line WHERE id = ?", toLongId(transLine.getId()));
	}

	/**
	 * 该服务固定的交易代码（null 为不固定）。
	 */
	protected String fixedTransCode() {
		return null;
	}

	/**
	 * 行的形状：arrayRows 为 true 时返回数组行，否则 TransLine。
	 */
	protected Object toRow(TransLine line, ResultSet rs, boolean arrayRows) throws SQLException {
		// By default the array form holds only the TransLine; subclasses can add columns read from
		// rs.
		return arrayRows ? new Object[] { line } : line;
	}

	protected boolean arrayRows(Map<String, String> query) {
		return false;
	}

	/**
	 * 统计：始终返回恰好一行，列为 sumColumns 中的聚合表达式（如 "COUNT(*), SUM(t.trans_amt)"）。
	 */
	protected List<Object[]> sum(String sumColumns, Object queryMap) {
		List<Object> params = new ArrayList<Object>();
		String where = buildWhere(toMap(queryMap), params);
		List<Object[]> rows = DBUtil.queryArray("SELECT " + sumColumns + TRANS_FROM + where, params.toArray());
		// When sumColumns are all aggregates and there is no GROUP BY, the database returns one
		// row even if nothing matches, so get(0) has a row.
		return Collections.singletonList(rows.get(0));
	}

	@SuppressWarnings("unchecked")
	protected static Map<String, String> toMap(Object queryMap) {
		// Anything that is not a Map, including null, becomes an empty map, so only the deleted
		// and fixed-code conditions apply.
		return queryMap instanceof Map ? (Map<String, String>) queryMap : new HashMap<String, String>();
	}

	protected static Long toLongId(String id) {
		return id == null ? null : Long.valueOf(id);
	}

	/**
	 * 查询条件 → WHERE 子句（值放入 params）。
	 */
	protected String buildWhere(Map<String, String> q, List<Object> params) {
		// Every later condition is joined with AND after this base test, so rows marked deleted
		// are never returned.
		StringBuilder w = new StringBuilder(" WHERE t.deleted = FALSE");
		if (fixedTransCode() != null) {
			// Applied on top of any transCode or type key from the map; both conditions must then
			// hold.
			eq(w, params, "t.trans_code", fixedTransCode());
		}
		eq(w, params, "t.trans_code", q.get("transCode"));
		// transCode and type both filter the same column; when both are given, both conditions
		// apply.
		eq(w, params, "t.trans_code", q.get("type"));
		like(w, params, "t.card_num", q.get("cardNum"));
		eq(w, params, "t.status", q.get("status"));
		eq(w, params, "t.order_source", q.get("orderSource"));
		like(w, params, "t.order_no", q.get("onlineOrderNo"));
		like(w, params, "t.contact_mobile", q.get("tel"));
		eq(w, params, "t.order_type", q.get("orderType"));
		eq(w, params, "t.self_status", q.get("onlineOrderStatus"));
		eq(w, params, "c.use_type_id", q.get("cardUseType"));
		if (StringUtils.isNotBlank(q.get("dnxf"))) {
			// Constant SQL with no parameter; it keeps rows whose order_type is null or not '1'.
			w.append(" AND (t.order_type IS NULL OR t.order_type <> '1')");
		}
		range(w, params, "t.trans_amt", q.get("tranAmtStart"), q.get("tranAmtEnd"));
		range(w, params, "t.acquire_rewards", q.get("acquireRewardsStart"), q.get("acquireRewardsEnd"));
		// Two key pairs filter acquire_rewards, and all bounds given are combined.
		range(w, params, "t.acquire_rewards", q.get("rewardStart"), q.get("rewardEnd"));
		range(w, params, "t.cost_rewards", q.get("costRewardsStart"), q.get("costRewardsEnd"));
		String startDate = q.get("startDate");
		String endDate = q.get("endDate");
		// Applies only when both dates are given; one date alone adds no time filter.
		if (StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sdf.setLenient(false);
			try {
				Calendar end = Calendar.getInstance();
				end.setTime(sdf.parse(endDate.trim()));
				// Adding one day to the end date gives an exclusive upper bound, so transactions
				// at any time on the end date are included.
				end.add(Calendar.DATE, 1);
				w.append(" AND t.trans_time >= ? AND t.trans_time < ?");
				params.add(new java.sql.Timestamp(sdf.parse(startDate.trim()).getTime()));
				params.add(new java.sql.Timestamp(end.getTimeInMillis()));
			} catch (ParseException e) {
				// 日期格式不对：不过滤
			}
		}
		return w.toString();
	}

	private static void eq(StringBuilder w, List<Object> params, String column, String value) {
		if (StringUtils.isNotBlank(value)) {
			w.append(" AND ").append(column).append(" = ?");
			// Values are trimmed before binding, so "  1001 " matches 1001.
			params.add(value.trim());
		}
	}

	private static void like(StringBuilder w, List<Object> params, String column, String value) {
		if (StringUtils.isNotBlank(value)) {
			w.append(" AND ").append(column).append(" LIKE ?");
			// Wrapped in % on both sides, so the value matches anywhere in the column: "88" finds
			// any card number containing 88.
			params.add("%" + value.trim() + "%");
		}
	}

	/**
	 * 数值区间，两端各自可选；不是数字的一端忽略。
	 */
	private static void range(StringBuilder w, List<Object> params, String column, String start, String end) {
		// Bounds are inclusive: start 10 and end 50 give >= 10 AND <= 50, while a start of "abc"
		// adds only the upper bound.
		BigDecimal from = number(start);
		BigDecimal to = number(end);
		if (from != null) {
			w.append(" AND ").append(column).append(" >= ?");
			params.add(from);
		}
		if (to != null) {
			w.append(" AND ").append(column).append(" <= ?");
			params.add(to);
		}
	}

	private static BigDecimal number(String s) {
		try {
			// Blank or unparsable input yields null, which range treats as no bound.
			return StringUtils.isNotBlank(s) ? new BigDecimal(s.trim()) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
