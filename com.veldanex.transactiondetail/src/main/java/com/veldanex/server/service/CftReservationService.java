/*
 * Reads and writes reservation_info rows keyed by transaction line. COLUMNS lists the shared
 * columns once and the update and insert statements are built from it by regex, so the values
 * array in save must keep the same nine columns in the same order.
 */
package com.veldanex.server.service;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.veldanex.server.po.ReservationInfo;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.DBUtil.RowMapper;

/**
 * 订座信息服务。
 */
public class CftReservationService {

	private static final String COLUMNS = "trans_line_id, create_time, dining_time, people_name, people_tel, "
			+ "people_num, table_condition, dining_table_id, status";

	/**
	 * 交易对应的订座信息，没有时返回 null。
	 */
	public ReservationInfo getReservationInfoByTransLineId(String transLineId) {
		// Ordering by id puts the lowest id first when a line has several reservations.
		return DBUtil.queryOne("SELECT id, " + COLUMNS + " FROM reservation_info WHERE trans_line_id = ? ORDER BY id",
				new RowMapper<ReservationInfo>() {
					public ReservationInfo map(ResultSet rs) throws SQLException {
						ReservationInfo r = new ReservationInfo();
						r.setId(rs.getString("id"));
						r.setTransLineId(rs.getString("trans_line_id"));
						r.setCreateTime(rs.getTimestamp("create_time"));
						r.setDiningTime(rs.getTimestamp("dining_time"));
						r.setPeopleName(rs.getString("people_name"));
						r.setPeopleTel(rs.getString("people_tel"));
						r.setPeopleNum(rs.getString("people_num"));
						r.setTableCondition(rs.getString("table_condition"));
						r.setDiningTableId(rs.getString("dining_table_id"));
						r.setStatus(rs.getString("status"));
						return r;
					}
				}, CftBaseService.toLongId(transLineId));
	}

	/**
	 * 保存：id 为空时新增（并写回 id），否则修改。
	 */
	public void save(ReservationInfo ri) {
		Object[] values = { CftBaseService.toLongId(ri.getTransLineId()), ri.getCreateTime(), ri.getDiningTime(),
				ri.getPeopleName(), ri.getPeopleTel(), ri.getPeopleNum(), ri.getTableCondition(),
				ri.getDiningTableId(), ri.getStatus() };
		if (ri.getId() != null) {
			Object[] params = new Object[values.length + 1];
			System.arraycopy(values, 0, params, 0, values.length);
			params[values.length] = ri.getId();
			// The regex turns "trans_line_id, create_time" into "trans_line_id = ?, create_time =
			// ?"; the id is appended last for the WHERE.
			DBUtil.update("UPDATE reservation_info SET " + COLUMNS.replaceAll("([a-z_]+)", "$1 = ?")
					+ " WHERE id = ?", params);
			return;
		}
		ri.setId(DBUtil.nextId());
		Object[] params = new Object[values.length + 1];
		params[0] = ri.getId();
		System.arraycopy(values, 0, params, 1, values.length);
		// Each column name becomes "?", giving nine marks after the id mark; params puts the new
		// id first to match.
		DBUtil.update("INSERT INTO reservation_info (id, " + COLUMNS + ") VALUES (?, "
				+ COLUMNS.replaceAll("[a-z_]+", "?") + ")", params);
	}
}
