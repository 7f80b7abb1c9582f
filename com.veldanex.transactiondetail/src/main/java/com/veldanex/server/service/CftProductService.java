/*
 * Reads commodities with their unit and type names joined in, mapping each row to a Commondity
 * with nested unit and type objects; lookups go by id, by an array of ids, or list all ordered by
 * id.
 */
package com.veldanex.server.service;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.CommondityType;
import com.veldanex.server.po.CommondityUnit;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.DBUtil.RowMapper;

/**
 * 商品服务。
 */
public class CftProductService {

	/**
	 * Both joins are LEFT, so commodities without a unit or type still appear, with null names.
	 */
	private static final String SELECT = "SELECT m.*, u.name AS unit_name, y.name AS type_name FROM commondity m"
			+ " LEFT JOIN commondity_unit u ON u.id = m.unit_id LEFT JOIN commondity_type y ON y.id = m.type_id";

	private static final RowMapper<Commondity> MAPPER = new RowMapper<Commondity>() {
		public Commondity map(ResultSet rs) throws SQLException {
			Commondity c = new Commondity();
			c.setId(rs.getString("id"));
			c.setName(rs.getString("name"));
			c.setPrice(rs.getBigDecimal("price"));
			c.setUnitCanUsePoint(rs.getString("unit_can_use_point"));
			// Nested objects are created only when the foreign key is present.
			if (rs.getString("unit_id") != null) {
				CommondityUnit unit = new CommondityUnit();
				unit.setId(rs.getString("unit_id"));
				unit.setName(rs.getString("unit_name"));
				c.setCommondityUnit(unit);
			}
			if (rs.getString("type_id") != null) {
				CommondityType type = new CommondityType();
				type.setId(rs.getString("type_id"));
				type.setName(rs.getString("type_name"));
				c.setCommondityType(type);
			}
			return c;
		}
	};

	/**
	 * 按 id 取商品，不存在时返回 null。
	 */
	public Commondity getCommById(String id) {
		// Trims the id; null returns null without querying.
		return id == null ? null : DBUtil.queryOne(SELECT + " WHERE m.id = ?", MAPPER, id.trim());
	}

	/**
	 * 按 ids 的顺序取商品（空 id 与不存在的商品略过）。
	 */
	public List<Commondity> getCommByIdArray(String[] ids) {
		List<Commondity> list = new ArrayList<Commondity>();
		if (ids != null) {
			// Each id costs one query, and repeated ids give repeated entries. For {"3", " ", "9"}
			// with no commodity 9, the result holds only commodity 3.
			for (String id : ids) {
				Commondity comm = StringUtils.isBlank(id) ? null : getCommById(id);
				if (comm != null) {
					list.add(comm);
				}
			}
		}
		return list;
	}

	public List<Commondity> findAll() {
		return DBUtil.query(SELECT + " ORDER BY m.id", MAPPER);
	}
}
