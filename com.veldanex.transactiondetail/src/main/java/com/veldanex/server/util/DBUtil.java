/*
 * Holds one shared JDBC connection to an embedded H2 file database and runs parameterised SQL over
 * it. getConnection opens the connection lazily, reopens it if it was closed, and seeds a database
 * that lacks the schema from two classpath scripts. query, update and insert synchronize on the
 * class, which is the same lock getConnection uses, so calls use the connection one at a time.
 * Each SQLException is rethrown unchecked with the SQL text appended. queryOne, queryArray and
 * nextId are all built on query.
 */
package com.veldanex.server.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.h2.tools.RunScript;

/**
 * 嵌入式 H2 数据库的连接与查询。库文件由系统属性 veldanex.db 指定（默认为工作区
 * instance location 下的 veldanex-db/pos，没有工作区时在 user.dir 下）；首次连接时由 /sql/schema.sql 与
 * /sql/data.sql 建表并写入基础数据。SQL 的值一律以参数传入。
 */
public class DBUtil {

	public interface RowMapper<T> {
		T map(ResultSet rs) throws SQLException;
	}

	/**
	 * Shared by every caller and guarded by the class lock through the synchronized static
	 * methods.
	 */
	private static Connection connection;

	public static synchronized Connection getConnection() throws SQLException {
		// A closed connection is also replaced, so if a caller closes the returned connection, the
		// next call opens a new one.
		if (connection == null || connection.isClosed()) {
			Properties info = new Properties();
			info.put("user", "sa");
			info.put("password", "");
			connection = new org.h2.Driver().connect("jdbc:h2:file:" + getDbPath(), info);
			// Runs on every open or reopen, but it returns early once TRANS_LINE exists, so the
			// scripts only run against a database that lacks that table.
			initSchema(connection);
		}
		return connection;
	}

	private static String getDbPath() {
		String path = System.getProperty("veldanex.db");
		if (StringUtils.isBlank(path)) {
			Location location = Platform.getInstanceLocation();
			// Falls back to user.dir when there is no instance location or it is not set.
			path = location != null && location.isSet() ? location.getURL().getPath() : System.getProperty("user.dir");
			path = new File(path, "veldanex-db" + File.separator + "pos").getPath();
		}
		return new File(path).getAbsolutePath();
	}

	private static void initSchema(Connection conn) throws SQLException {
		// The presence of TRANS_LINE is taken to mean the schema is already built. The name is
		// upper case because H2 stores unquoted identifiers that way.
		try (ResultSet rs = conn.getMetaData().getTables(null, null, "TRANS_LINE", null)) {
			if (rs.next()) {
				return;
			}
		}
		// schema.sql runs before data.sql so that the tables exist before rows are inserted.
		for (String script : new String[] { "/sql/schema.sql", "/sql/data.sql" }) {
			try (Reader reader = new InputStreamReader(DBUtil.class.getResourceAsStream(script), StandardCharsets.UTF_8)) {
				RunScript.execute(conn, reader);
			} catch (IOException e) {
				throw new SQLException("读取失败: " + script, e);
			}
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, boolean keys, Object... params)
			throws SQLException {
		PreparedStatement ps = keys ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
				: conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			Object p = params[i];
			// A plain java.util.Date is bound as a Timestamp with the same milliseconds, so the
			// time of day is kept, for example 14:05:30 stays 14:05:30. A Timestamp is passed
			// through unchanged.
			if (p instanceof java.util.Date && !(p instanceof java.sql.Timestamp)) {
				p = new java.sql.Timestamp(((java.util.Date) p).getTime());
			}
			// JDBC parameter indexes start at 1, hence i + 1.
			ps.setObject(i + 1, p);
		}
		return ps;
	}

	public static synchronized <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) {
		// The mapper is called once per row in cursor order. An empty result gives an empty list,
		// never null.
		try (PreparedStatement ps = prepare(getConnection(), sql, false, params); ResultSet rs = ps.executeQuery()) {
			List<T> list = new ArrayList<T>();
			while (rs.next()) {
				list.add(mapper.map(rs));
			}
			return list;
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	/**
	 * 查询单行，无结果时返回 null。
	 */
	public static <T> T queryOne(String sql, RowMapper<T> mapper, Object... params) {
		List<T> list = query(sql, mapper, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 每行取为 Object[]（按列顺序）。
	 */
	public static List<Object[]> queryArray(String sql, Object... params) {
		return query(sql, new RowMapper<Object[]>() {
			public Object[] map(ResultSet rs) throws SQLException {
				Object[] row = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
				return row;
			}
		}, params);
	}

	public static synchronized int update(String sql, Object... params) {
		try (PreparedStatement ps = prepare(getConnection(), sql, false, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	/**
	 * 执行 INSERT，返回自增主键（字符串）。
	 */
	public static synchronized String insert(String sql, Object... params) {
		try (PreparedStatement ps = prepare(getConnection(), sql, true, params)) {
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				// Only the first generated-key column is returned, as a string. If no key row
				// comes back, the result is null.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	/**
	 * 取一个新的字符串主键（序列 id_seq）。
	 */
	public static String nextId() {
		return queryOne("SELECT NEXT VALUE FOR id_seq", new RowMapper<String>() {
			public String map(ResultSet rs) throws SQLException {
				return rs.getString(1);
			}
		});
	}
}
