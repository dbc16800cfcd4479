/*
 * Contract for loaders that read named constants through a database connection.
 */
package com.fs.dev.post.interfaces;

import java.sql.Connection;
import java.util.Map;

public interface GlobalInitializeInterface 
{
	public Map load(Connection conn, Map transientVar) throws Exception;
}
