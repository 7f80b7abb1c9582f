/*
 * Reads dining tables joined to their places; SELECT and MAPPER are package-visible so the dining
 * sale service loads tables with the same columns and mapping.
 */
package com.veldanex.server.service;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import com.veldanex.server.po.DiningPlace;
import com.veldanex.server.po.DiningTable;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.DBUtil.RowMapper;

/**
 * 餐桌服务。
 */
public class CftDiningTableService {

	/**
	 * The LEFT JOIN keeps tables without a place; for them place_id and place_name come back null.
	 */
	static final String SELECT = "SELECT d.id, d.name, d.status, d.create_time, d.place_id, p.name AS place_name"
			+ " FROM dining_table d LEFT JOIN dining_place p ON p.id = d.place_id";

	static final RowMapper<DiningTable> MAPPER = new RowMapper<DiningTable>() {
		public DiningTable map(ResultSet rs) throws SQLException {
			DiningTable t = new DiningTable();
			t.setId(rs.getString("id"));
			t.setName(rs.getString("name"));
			t.setStatus(rs.getString("status"));
			t.setCreateTime(rs.getTimestamp("create_time"));
			// Only a row with a place_id gets a DiningPlace, so the table's place stays unset
			// otherwise.
			if (rs.getString("place_id") != null) {
				DiningPlace p = new DiningPlace();
				p.setId(rs.getString("place_id"));
				p.setName(rs.getString("place_name"));
				t.setDiningPlace(p);
			}
			return t;
		}
	};

	/**
	 * 按 id 取餐桌（含就餐区域），不存在时返回 null。
	 */
	public DiningTable getDiningTableById(String id) {
		return id == null ? null : DBUtil.queryOne(SELECT + " WHERE d.id = ?", MAPPER, id.trim());
	}

	/**
	 * placeId is passed untrimmed; results are ordered by table id.
	 */
	public List<DiningTable> getTableListByPlaceId(String placeId) {
		return DBUtil.query(SELECT + " WHERE d.place_id = ? ORDER BY d.id", MAPPER, placeId);
	}
}
