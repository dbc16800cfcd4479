// Small working replacement of the framework class GlobalConfig, written from its callers.
package com.fs.bean.util;

import java.sql.Connection;

/**
 * The names of the database dialects, and the dialect of a connection told from its database
 * product.
 */
public class GlobalConfig {
	public static final String GENERAL = "GENERAL";
	public static final String MYSQL = "MYSQL";
	public static final String SQLSERVER = "SQLSERVER";
	public static final String INFORMIX = "INFORMIX";
	public static final String DB2 = "DB2";
	public static final String ORACLE = "ORACLE";

	public static String getDataSource(Connection connection) {
		String product = "";
		try {
			if (connection != null) product = connection.getMetaData().getDatabaseProductName().toUpperCase();
		} catch (Exception ex) {
			return GENERAL;
		}
		if (product.contains("MYSQL") || product.contains("MARIADB")) return MYSQL;
		if (product.contains("SQL SERVER")) return SQLSERVER;
		if (product.contains("INFORMIX")) return INFORMIX;
		if (product.contains("DB2")) return DB2;
		if (product.contains("ORACLE")) return ORACLE;
		return GENERAL;
	}
}
