/*
 * Reads and writes the run journal. tpre holds each program's repeat flag and prerequisites, jcps
 * holds one row per program run on a date with start, end and completion flag, and tcomp holds the
 * system date. Every column name starts with a prefix from the post.journal.prefix system
 * property, replaced by the POST_JOURNAL_PREFIX global variable when set. checkCanRun combines
 * tpre and jcps to decide whether a program may run on a date. insertJCPS and updateJCPS record
 * the run, and the update matches the start time the insert stored.
 */
package com.fs.dev.post;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

public class PostJournal extends VersionAdapter implements PostJournalInterface{
	/**
	 * An empty prefix means plain column names such as progrun.
	 */
	private String prefix="";
public PostJournal() {
	super();
	initialize();
}
public PostJournal(RelatableInterface parent) {
	super(parent);
	initialize();
}
private void initialize(){
	// The global variable is read after the property, so it wins when both are set.
	String journalPrefix=System.getProperty("post.journal.prefix");
	    if(journalPrefix != null && journalPrefix.trim().length() > 0)prefix=journalPrefix;
	//读配置信息
	Object postPrefix = GlobalVariable.getVariable("POST_JOURNAL_PREFIX");
	if(postPrefix != null && postPrefix.toString().trim().length() > 0)prefix = postPrefix.toString();
}
protected void finalize() throws Throwable {
	prefix=null;
	super.finalize();
}
/**
 * Returns an empty message when the program may run, otherwise the reason it may not.
 */
public String checkCanRun(Connection connection,Date date,String programid) throws Exception{
	boolean repeat=false;
        boolean canrun=true;
	String preprog=null;
        String msg="";
        String progrun="";
        String temprepeat="";
        ResultSet rs=retrieveTPRE(connection,programid);
        if (rs!=null && rs.next()) {
            temprepeat = rs.getString(getPrefix().concat("repeated"));
            preprog = rs.getString( getPrefix().concat("preprog")) ;
        }
        // Only a repeated value of exactly "1" allows more runs on the same date.
        if (temprepeat!=null && temprepeat.equals("1")) repeat=true;
        else repeat=false;
              
        if(preprog == null)preprog = "";
        // A program that may repeat and has no prerequisites skips all checks.
        if(!repeat || !preprog.equals(""))	{
			if (preprog!=null && preprog.trim().length() > 0) {
				close(rs);
	            // The comma list becomes a quoted IN list with the program itself added; preprog
	            // "A,B" for program P gives 'A','B','P'.
	            rs=retrieveJCPS(connection,date,"'" + BeanUtility.replace(preprog, ",", "','") + "','"+programid+"'");
	          } 
			else{
				close(rs);
				rs = retrieveJCPS(connection,date, "'"+programid+"'");
			}
          
        while (rs!=null && rs.next()) {
                // Other programs' runs are collected as "name , " text. A run of this program
                // itself on the date stops a non-repeating program.
                if (!programid.equals( rs.getString( getPrefix().concat("progrun")) )) progrun = progrun + rs.getString(getPrefix().concat("progrun")) + " , ";
                else if (!repeat) {
                       	canrun=false;
                        msg ="program cannot run   # repeat";
                        break;
                }
          }
	  close(rs);
          
          // A prerequisite counts as done when its whole name stands in the collected progrun
          // text; an empty name needs nothing.
          if(canrun) {
              // Worked example: with rows for A and B, progrun is "A , B , ", so " , A , " and " ,
              // B , " are both found. With only A present, B fails.
              String[] arrayPreprog = BeanUtility.split(preprog,",");
              for (int i=0; i<arrayPreprog.length;i++) {
                  if(arrayPreprog[i].length() == 0 || (" , " + progrun).indexOf(" , " + arrayPreprog[i] + " , ") > -1)continue;
                  canrun = false;
                  msg="program cannot run   # pre program not complete";
                  break;
              }
          }
         }
        else { close(rs); canrun = true; }
        return msg;
    }
/**
 * Closes the statement behind the result set, then the set. If closing the statement throws, only
 * the set is closed; all errors are swallowed.
 */
public void close(ResultSet rs) {
	if(rs == null)return;
	try{
		Statement stm=rs.getStatement();
		if(stm != null)stm.close();
	}catch(Throwable t1){
		try{
			rs.close();
		}catch(Throwable t2){
		}
		return;
	}
	try{
		rs.close();
	}catch(Throwable t2){
	}
}
public String getPrefix() {
	return prefix==null ? "" :prefix;
}
public int insertJCPS(Connection connection,Date date,Timestamp beginTime,Timestamp afterTime,String programid,String completeflag) throws Exception{
	if(connection==null)return 0;
	// A missing end time defaults to now. A null connection writes nothing and returns 0.
	if(afterTime==null)afterTime=new Timestamp(System.currentTimeMillis());
	
	   KnSQL knsql=new KnSQL(this);
	   knsql.append("insert into jcps(");
	   knsql.append(getPrefix());
	   knsql.append("progrun,");
	   knsql.append(getPrefix());
	   knsql.append("progrundate,");
	   knsql.append(getPrefix());
	   knsql.append("startruntime,");
	   knsql.append(getPrefix());
	   knsql.append("endruntime,");
	   knsql.append(getPrefix());
	   knsql.append("completeflag) ");
	   knsql.append("values (?progrun,?progrundate,?startruntime,?endruntime,?completeflag)");
	   knsql.clearParameters();
	   knsql.setParameter("progrun",programid);
	   knsql.setParameter("progrundate",date);
	   knsql.setParameter("startruntime",beginTime);
	   knsql.setParameter("endruntime", afterTime);
	   knsql.setParameter("completeflag", completeflag);
	   	
	    return knsql.executeUpdate(connection);
}
/**
 * preprog is placed into the SQL as a ready-quoted IN list, while the date is bound as a
 * parameter. The caller must close the returned set, for example with close.
 */
public ResultSet retrieveJCPS(Connection connection,Date date,String preprog) throws Exception{
	if(connection==null)return null;
	
	   KnSQL knsql=new KnSQL(this);
	   knsql.append("select * from jcps where ");
	   knsql.append(getPrefix());
	   knsql.append("progrundate=?progrundate and ");
	   knsql.append(getPrefix());
	   knsql.append("progrun in (");
	   knsql.append(preprog);
	   knsql.append(") ");
	   knsql.setParameter("progrundate",date);
	    return knsql.executeQuery(connection);
}

/**
 * Returns null for no connection or no row, and closes its statement before returning.
 */
public Date retrieveTCOMP(Connection connection) throws Exception {
    if(connection == null)return null;
    
	   KnSQL knsql=new KnSQL(this);
	   knsql.append("select ");
	   knsql.append(getPrefix());
	   knsql.append("systemdate from tcomp ");
	    ResultSet rs=knsql.executeQuery(connection);
	    try{
	    if(rs.next())
		return rs.getDate(getPrefix()+"systemdate");
	    else return null;
	    }finally{close(rs);}
 }
/**
 * The caller closes the returned set; checkCanRun does so through close.
 */
public ResultSet retrieveTPRE(Connection connection,String programid) throws Exception {
    if(connection == null)return null;

	   KnSQL knsql=new KnSQL(this);
	   knsql.append("select * from tpre ");
	   knsql.append("where ");
	   knsql.append(getPrefix());
	   knsql.append("program=?program");
	   knsql.clearParameters();
	   knsql.setParameter("program",programid);
	    return knsql.executeQuery(connection);
}
public void setPrefix(String prefix) {
	this.prefix = prefix;
}
/**
 * The row is found by program, run date and the exact start time given to insertJCPS, so a
 * different beginTime updates nothing.
 */
public int updateJCPS(Connection connection,Date date,Timestamp beginTime,Timestamp afterTime,String programid,String completeflag) throws Exception{
	if(connection==null)return 0;
	   KnSQL knsql=new KnSQL(this);
	   knsql.append(" update jcps set ");
	   knsql.append(getPrefix());
	   knsql.append("endruntime=?endruntime, ");
	   knsql.append(getPrefix());
	   knsql.append("completeflag=?completeflag ");
	   knsql.append(" where ");
	   knsql.append(getPrefix());
	   knsql.append("progrun=?progrun ");
	   knsql.append(" and ");
	   knsql.append(getPrefix());
	   knsql.append("progrundate=?progrundate ");
	   knsql.append(" and ");
	   knsql.append(getPrefix());
	   knsql.append("startruntime=?startruntime ");
	   knsql.clearParameters();
	   knsql.setParameter("progrun",programid);
	   knsql.setParameter("endruntime", afterTime);
	   knsql.setParameter("completeflag", completeflag);
	   	
	   knsql.setParameter("progrundate", date);
	   knsql.setParameter("startruntime", beginTime);
	    return knsql.executeUpdate(connection);
}
}
