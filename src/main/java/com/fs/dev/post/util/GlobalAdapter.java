/*
 * Pass-through loader that ignores the connection and returns the caller's map, so registering it
 * merges those entries into the constants.
 */
package com.fs.dev.post.util;

import com.fs.dev.post.interfaces.GlobalInitializeInterface;

import java.sql.Connection;
import java.util.Map;

public class GlobalAdapter implements GlobalInitializeInterface
{
	public GlobalAdapter() {
		super();
	}
	
	public Map load(Connection conn, Map transientVar) throws Exception {
		return transientVar;
	}
}
