/*
 * Post data that can be cleared, or filled from a JDBC ResultSet or content string.
 */
package com.fs.dev.post;

import java.sql.ResultSet;

public interface ContentDataInterface extends PostDataInterface {
	public void clear();
	public void fetchResult(ResultSet result) throws Exception;
	public void parse(String content) throws Exception;
}
