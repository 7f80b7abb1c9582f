/*
 * Loads and stores dining_sale rows. A loaded sale gets its table, and that table's place, through
 * a second query that reuses CftDiningTableService's select and mapper, so both services map
 * tables the same way. Saving picks update or insert by whether the sale already has an id.
 */
package com.veldanex.server.service;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.veldanex.server.po.DiningSale;
import com.veldanex.server.po.DiningTable;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.DBUtil.RowMapper;

/**
 * 堂食服务。
 */
public class CftDiningSaleService {

	/**
	 * 按 id 取堂食（含餐桌与就餐区域），不存在时返回 null。
	 */
	public DiningSale getDiningSaleById(String id) {
		if (id == null) {
			return null;
		}
		return DBUtil.queryOne("SELECT id, table_id, customer_num, start_time FROM dining_sale WHERE id = ?",
				new RowMapper<DiningSale>() {
					public DiningSale map(ResultSet rs) throws SQLException {
						DiningSale s = new DiningSale();
						s.setId(rs.getString("id"));
						// getObject keeps a SQL NULL as null, where getInt would give 0.
						s.setCustomerNum((Integer) rs.getObject("customer_num"));
						s.setStartTime(rs.getString("start_time"));
						s.setDiningTable(getTable(rs.getString("table_id")));
						return s;
					}
				}, id.trim());
	}

	/**
	 * 保存：id 为空时新增（并写回 id），否则修改。
	 */
	public void saveDiningSale(DiningSale sale) {
		DiningTable table = sale.getDiningTable();
		// A sale with no table stores table_id as null.
		Object tableId = table == null ? null : table.getId();
		if (sale.getId() != null) {
			DBUtil.update("UPDATE dining_sale SET table_id = ?, customer_num = ?, start_time = ? WHERE id = ?",
					tableId, sale.getCustomerNum(), sale.getStartTime(), sale.getId());
		} else {
			// The id is assigned before the insert so the caller's object carries it afterwards.
			sale.setId(DBUtil.nextId());
			DBUtil.update("INSERT INTO dining_sale (id, table_id, customer_num, start_time) VALUES (?, ?, ?, ?)",
					sale.getId(), tableId, sale.getCustomerNum(), sale.getStartTime());
		}
	}

	private static DiningTable getTable(String tableId) {
		return tableId == null ? null
				: DBUtil.queryOne(CftDiningTableService.SELECT + " WHERE d.id = ?", CftDiningTableService.MAPPER,
						tableId);
	}
}
