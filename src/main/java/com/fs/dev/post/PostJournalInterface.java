/*
 * Journal operations a posting run uses to check whether it may run and to record each run by
 * program and date. Every column name starts with getPrefix().
 */
package com.fs.dev.post;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Timestamp;

public interface PostJournalInterface {
/**
 * An empty result means the program may run; any other text is the reason it may not.
 */
public String checkCanRun(Connection connection,Date date,String programid) throws Exception;
public String getPrefix();
public int insertJCPS(Connection connection,Date date,Timestamp beginTime,Timestamp afterTime,String programid,String completeflag) throws Exception;
public ResultSet retrieveJCPS(Connection connection,Date date,String preprog) throws Exception;
public Date retrieveTCOMP(Connection connection) throws Exception;
public ResultSet retrieveTPRE(Connection connection,String programid) throws Exception;
public void setPrefix(String prefix);
public int updateJCPS(Connection connection,Date date,Timestamp beginTime,Timestamp afterTime,String programid,String completeflag) throws Exception;
}
