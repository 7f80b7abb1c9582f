package com.veldanex.server.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * 嵌入式 H2 数据库的连接与查询。库文件由系统属性 veldanex.db 指定（默认在工作区
 * instance location 下，否则 &lt;user.dir&gt;/veldanex-db/pos）；首次连接时由 /sql/schema.sql 与
 * /sql/data.sql 建表并写入基础数据。SQL 的值一律以参数传入。
 */
public class DBUtil {

	public interface RowMapper<T> {
		T map(ResultSet rs) throws SQLException;
	}

	private static Connection connection;

	public static synchronized Connection getConnection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			Properties info = new Properties();
			info.put("user", "sa");
			info.put("password", "");
			connection = new org.h2.Driver().connect("jdbc:h2:file:" + getDbPath(), info);
			initSchema(connection);
		}
		return connection;
	}

	private static String getDbPath() {
		String path = System.getProperty("veldanex.db");
		if (path == null || path.trim().length() == 0) {
			path = System.getProperty("user.dir") + File.separator + "veldanex-db" + File.separator + "pos";
			try {
				Location location = Platform.getInstanceLocation();
				if (location != null && location.isSet() && "file".equals(location.getURL().getProtocol())) {
					URL url = location.getURL();
					path = new File(url.getPath(), "veldanex-db" + File.separator + "pos").getPath();
				}
			} catch (Throwable e) {
				// 非 OSGi 运行时：用 user.dir
			}
		}
		return path.startsWith("~") ? path : new File(path).getAbsolutePath();
	}

	private static void initSchema(Connection conn) throws SQLException {
		try (ResultSet rs = conn.getMetaData().getTables(null, null, "TRANS_LINE", null)) {
			if (rs.next()) {
				return;
			}
		}
		conn.setAutoCommit(false);
		try (Statement st = conn.createStatement()) {
			for (String script : new String[] { "/sql/schema.sql", "/sql/data.sql" }) {
				for (String sql : splitScript(readResource(script))) {
					st.execute(sql);
				}
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(true);
		}
	}

	private static String readResource(String name) throws SQLException {
		try (InputStream in = DBUtil.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new SQLException("资源不存在: " + name);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SQLException("读取失败: " + name, e);
		}
	}

	/**
	 * 按分号拆分脚本（引号内的分号不拆），去掉 "--" 注释行。
	 */
	private static List<String> splitScript(String script) {
		List<String> result = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (String line : script.split("\r?\n")) {
			if (!quoted && line.trim().startsWith("--")) {
				continue;
			}
			for (char ch : line.toCharArray()) {
				if (ch == '\'') {
					quoted = !quoted;
				}
				if (ch == ';' && !quoted) {
					if (sb.toString().trim().length() > 0) {
						result.add(sb.toString().trim());
					}
					sb.setLength(0);
				} else {
					sb.append(ch);
				}
			}
			sb.append('\n');
		}
		if (sb.toString().trim().length() > 0) {
			result.add(sb.toString().trim());
		}
		return result;
	}

	private static PreparedStatement prepare(Connection conn, String sql, boolean keys, Object... params)
			throws SQLException {
		PreparedStatement ps = keys ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
				: conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			Object p = params[i];
			if (p instanceof java.util.Date && !(p instanceof java.sql.Timestamp)) {
				p = new java.sql.Timestamp(((java.util.Date) p).getTime());
			}
			ps.setObject(i + 1, p);
		}
		return ps;
	}

	public static synchronized <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) {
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
