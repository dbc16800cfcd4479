/*
 * Each call opens a new connection to the local MariaDB test database. Each helper closes its
 * connection and statement before returning, so no state is kept between calls.
 */
package com.fs.dev.post;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/** Test helper: statements on the database that global_config.xml names (db/setup.sh makes it). */
public class Db {
	public static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:mariadb://localhost:3306/postdb", "post", "post");
	}

	public static int update(String sql, Object... values) throws Exception {
		try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement(sql)) {
			// JDBC parameters are numbered from 1, so values[0] binds the first "?".
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			return ps.executeUpdate();
		}
	}

	/** The first column of every row, as text. */
	public static List<String> column(String sql, Object... values) throws Exception {
		List<String> result = new ArrayList<>();
		try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) result.add(rs.getString(1));
			}
		}
		return result;
	}

	public static String value(String sql, Object... values) throws Exception {
		List<String> rows = column(sql, values);
		// Only the first row counts. An empty result gives null, not an empty string.
		return rows.isEmpty() ? null : rows.get(0);
	}
}
