/*
 * Reads staff_info rows into StaffInfo objects with id, name and mobile, one by id or all ordered
 * by id, sharing one row mapper.
 */
package com.veldanex.server.service;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import com.veldanex.server.po.StaffInfo;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.DBUtil.RowMapper;

/**
 * 员工服务。
 */
public class CftStaffInfoService {

	/**
	 * Holds no state, so one instance serves both queries.
	 */
	private static final RowMapper<StaffInfo> MAPPER = new RowMapper<StaffInfo>() {
		public StaffInfo map(ResultSet rs) throws SQLException {
			StaffInfo s = new StaffInfo();
			s.setId(rs.getString("id"));
			s.setName(rs.getString("name"));
			s.setMobile(rs.getString("mobile"));
			return s;
		}
	};

	/**
	 * 按 id 取员工，不存在时返回 null。
	 */
	public StaffInfo getStaffInfoById(String id) {
		// The id is passed as given, without trimming or a null check.
		return DBUtil.queryOne("SELECT id, name, mobile FROM staff_info WHERE id = ?", MAPPER, id);
	}

	public List<StaffInfo> findAll() {
		return DBUtil.query("SELECT id, name, mobile FROM staff_info ORDER BY id", MAPPER);
	}
}
