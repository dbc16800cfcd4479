/*
 * Passes a JDBC connection to GlobalConfig.getDataSource and returns that string as the dialect;
 * main prints values read from the GlobalConstant singleton.
 */
package com.fs.dev.post.util;

import com.fs.bean.util.GlobalConfig;

import java.io.Serializable;
import java.sql.Connection;

public class PostUtilities implements Serializable {
  public static String getDialect(Connection connection)
  {
    return GlobalConfig.getDataSource(connection);
  }
  public static void main(String[] args) {
    // Any exception raised while reading these settings is printed as a stack trace, not rethrown.
    try {
      System.out.println("KN_LOG_PATH : " + GlobalConstant.getInstance().KN_LOG_PATH);
      System.out.println("constants : " + GlobalConstant.getInstance().constants());
      GlobalConstant globalConstant = GlobalConstant.getInstance();
      System.out.println("user : " + globalConstant.getUser());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
