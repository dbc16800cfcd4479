// Small working replacement of the framework class DBConnection, written from its callers.
package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens a connection from the section's variables SECTION_DRIVER, _URL, _USER and _PASSWORD of
 * global_config.xml (DRIVER, URL, USER and PASSWORD for no section).
 */
public class DBConnection {
	public static Connection getConnection(String section) throws Exception {
		String prefix = (section != null && section.length() > 0) ? section + "_" : "";
		String driver = (String) GlobalVariable.getVariable(prefix + "DRIVER");
		String url = (String) GlobalVariable.getVariable(prefix + "URL");
		String user = (String) GlobalVariable.getVariable(prefix + "USER");
		String password = (String) GlobalVariable.getVariable(prefix + "PASSWORD");
		if (url == null) throw new SQLException("URL is not specified (" + section + ")");
		if (driver != null) Class.forName(driver);
		Properties p = new Properties();
		if (driver != null) p.put("driver", driver);
		if (user != null) p.put("user", user);
		p.put("url", url);
		return new ConnectionAdapter(DriverManager.getConnection(url, user, password), section, p);
	}
}
