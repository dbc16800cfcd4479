/*
 * Runs a posting program against up to three JDBC connections: private, center and global.
 * execute(Map) hands the template's connections to the four-argument execute, which validates,
 * resolves the working dates, optionally turns on explain mode, prepares and posts, then commits
 * or rolls back the private connection. readArguments and obtain fill the skip, shift, explain and
 * thread-count settings that validate and subclasses read. After each run all three connections
 * are closed and the stored references cleared, so a new run needs fresh connections. checkCanRun
 * and insertJournal are hooks that do nothing here.
 */
package com.fs.dev.post;

import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.template.ProcessTemplate;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class JPostTemplate extends PostTemplate {
    /**
     * Sub-poster that setCancel forwards cancellation to; cleared in finalize.
     */
    private SubPostTemplate poster = null;
    /**
     * Offset applied to the do-date parsed from the dateable; set by -skip.
     */
    private int skip = 0;
    /**
     * Offset applied to the beginning date parsed from the begin-dateable; set by -shift.
     */
    private int shift = 0;
    private boolean explain = false;
    private int threadCount=0;
public JPostTemplate() {
    super("JPostTemplate");
}
public JPostTemplate(ProcessTemplate parent) {
    super(parent);

}
public JPostTemplate(String name) {
    super(name);

}
public JPostTemplate(String name, ProcessTemplate parent) {
	super(name,parent);
}
public JPostTemplate(java.lang.ThreadGroup group, String name){
	super(group, name);
}
public JPostTemplate(java.lang.ThreadGroup group, String name, ProcessTemplate parent){
	super(group, name, parent);
}
/**
 * Steps run in this order: initialize, validate, explain, then prepare and post inside one private
 * transaction. completeflag becomes "C" on success and "E" on an exception or error.
 */
protected void execute(Map transientVar, Connection privateConnection, Connection centerConnection,Connection globalConnection) throws Throwable {
	String progid = getProgramid();
	long st1 = System.currentTimeMillis();
    log(DEBUG, "@S: Begin Execute Program " + progid);
    try{
	initialize(transientVar);
    validate(transientVar, privateConnection, centerConnection,globalConnection);
    explain(transientVar, privateConnection, centerConnection,globalConnection);
    log(DEBUG,"begin @"+getBeginning()+" - "+getDoDate());
    String completeflag = "";
	// Commit mode is on only when commitwork is "1" or "true" in any case. Otherwise a successful
	// run is rolled back at the end, so it acts as a trial run.
	boolean iscommit=("1".equals(getCommitwork()) || "true".equalsIgnoreCase(getCommitwork()));
	try {
	    // When the private-transaction flag is set, this method leaves the private connection's
	    // auto-commit, commit and rollback alone. Center and global connections are never
	    // committed or rolled back here.
	    if (privateConnection != null && !isPrivateTransaction()) privateConnection.setAutoCommit(false);

	    prepare(transientVar);
	    post(privateConnection, centerConnection,globalConnection,transientVar);

	    completeflag = "C";
	} catch (Throwable ex) {
	    completeflag = "E";

	    log(ERROR, "Exception in " + progid + " : " + ex.getMessage());
	    getLogger().error(this.getClass().getName(),ex);

	    log(DEBUG, "<< Rollback >>");
	    // Rolls back before rethrowing. The finally block then sees "E" and does not commit
	    // partial work.
	    if (privateConnection != null && !isPrivateTransaction()) privateConnection.rollback();
	    throw ex;
	}
	finally{
		 setAfterDoTime(BeanUtility.getCurrentTimestamp());
		 // Callers read the outcome from transientVar under completeflag.
		 transientVar.put("completeflag",completeflag);
		 if(iscommit){
			 if(!"E".equals(completeflag)){
		         log(DEBUG, "<< Commit Work >>");
		         if (privateConnection != null && !isPrivateTransaction()) privateConnection.commit();
			 }
			 // The journal is written after the commit and for failed runs too, but only when
			 // validate-running is on and a global connection exists.
			 if(isValidateRunning() && globalConnection != null)insertJournal(globalConnection,completeflag);
		 }
		 else {
         	 // In non-commit mode, a success is rolled back here. A failure was already rolled
         	 // back in the catch.
         	 if(!"E".equals(completeflag)){
		         log(DEBUG, "<< Rollback Work >>");
		         if (privateConnection != null && !isPrivateTransaction()) privateConnection.rollback();
         	 }
		 }
	    
	}

	} catch (Exception ex) {
	    // The outer handler also sees failures from initialize, validate and explain, plus any
	    // Exception rethrown by the inner block. Other Throwables skip this logging but still
	    // reach the finally.
	    log(DEBUG, "Exception in " + progid + " : " + ex.getMessage());
	    getLogger().error(this.getClass().getName(),ex);
	    if (ex instanceof SQLException) {
	    	log(progid + " ERROR CODE = " + ((SQLException) ex).getErrorCode());
	    }
	    log(DEBUG, "<< Abort " + this.getClass().getName() + " >>");

	    throw ex;
	}finally{
	    // Runs whether or not the run failed: subclass cleanup first, then each connection is
	    // closed, with close errors ignored.
	    finalize(privateConnection, centerConnection,globalConnection,transientVar);

	if (privateConnection != null) {
	    try {
		privateConnection.close();
	    } catch (Exception ex) {
	    }
	}
	if (centerConnection != null) {
	    try {
		centerConnection.close();
	    } catch (Exception ex) {
	    }
	}
	if (globalConnection != null) {
	    try {
		globalConnection.close();
	    } catch (Exception ex) {
	    }
	}
	    // Clears the stored connections so nothing keeps using the closed ones.
	    setConnection(null);
	    setCenterConnection(null);
	    setGlobalConnection(null);

	    showTimer(st1, getProgramid() + " execute,");
	    finalize(transientVar);
	}
}
protected void finalize() throws Throwable {
	poster = null;
	super.finalize();
}
protected Date parseDateable(String dateable,Connection connection,int skip) throws Exception{
	Date result=null;
	// "now" always uses the JVM clock. "systemdate" and null both ask the database through
	// getSystemDate, falling back to the JVM clock when connection is null. Any other text goes to
	// util.parseSQLDate.
	if("now".equalsIgnoreCase(dateable)){
		result=new Date(System.currentTimeMillis());
	}
	else if("systemdate".equalsIgnoreCase(dateable)){
		result=connection==null ? new Date(System.currentTimeMillis()) : getSystemDate(connection);
	}
	else if(dateable != null){
		result = util.parseSQLDate(dateable);
	}
	else{ 
		result=connection==null ? new Date(System.currentTimeMillis()) : getSystemDate(connection);
	}
	
	// A zero skip leaves the date as it is. Otherwise the date is moved by skip through
	// util.plusDate and rewrapped as a java.sql.Date.
	if(result != null && skip != 0){
		java.util.Date udate = util.plusDate(result, skip);
		result=new Date(udate.getTime());
	}
	
	return result;
}

public String checkCanRun(Connection connection) throws Exception{
	// Hook. Null means the program may run; validate throws a PostException carrying any non-blank
	// message returned here.
	return null;
}
public void execute(Map transientVar) throws Throwable {
	log(this+",private-section="+getSection()+", center-section="+getCenterSection()+", global-section="+getGlobalSection());
	execute(transientVar,getConnection(),getCenterConnection(),getGlobalConnection());
}
public void explain(Map transientVar, Connection privateConnection, Connection centerConnection, Connection globalConnection) throws Exception{
	if(isExplain()){
		explainOn(privateConnection);
		explainOn(centerConnection);
		explainOn(globalConnection);
	}
}
public void explainOff(Connection connection) throws Exception{
	PostLibrary.explainOff(connection);
}
public void explainOn(Connection connection) throws Exception{
	PostLibrary.explainOn(connection);
}
public String fetchVersion() {
	return super.fetchVersion()+JPostTemplate.class+"=$Revision$\n";
}
public SubPostTemplate getPoster() {
	return poster;
}
/**
 * No processor here, so setCancel forwards only to the poster unless a subclass returns one.
 */
public PostTemplate getProcessor() {
	return null;
}
public int getShift() {
	return shift;
}
public int getSkip() {
	return skip;
}
/**
 * Prints the stack trace and falls back to getDate() when the lookup fails.
 */
public Date getSystemDate() {
    try{
    	return getSystemDate(getConnection());
    }
    catch(Exception ex){
    	ex.printStackTrace();
    }
	return getDate();
}
public Date getSystemDate(Connection conn) throws Exception {
    // getDate() is the default kept when conn is null or the query returns no row.
    Date result = getDate();
    if(conn != null){
	    String query="select systemdate from tcomp";
	    // A non-empty SYSTEM_DATE_QUERY global variable replaces the default query. Only the first
	    // column of the first row is read.
	    Object sqlstr=GlobalVariable.getVariable("SYSTEM_DATE_QUERY");
	    if(sqlstr != null && sqlstr.toString().length()>0)query=sqlstr.toString();
		Statement stm=conn.createStatement();
		try{
		ResultSet rs=stm.executeQuery(query);
		if(rs.next()){result=rs.getDate(1);log(DEBUG,"get systemdate = "+result);}
		rs.close();
		}finally{stm.close();}
    }
	
	return result;
}
public int getThreadCount() {
	return threadCount;
}
/**
 * Hook called by execute after the commit step; returns a row count, 0 here.
 */
public int insertJournal(Connection connection,String completeflag) throws Exception{
    return 0;
}
public boolean isExplain() {
	return explain;
}
public void obtain(ProcessTemplate template){
	// Ignores null and itself. The JPostTemplate-specific settings are copied only when the source
	// is also a JPostTemplate.
	if(template==null)return;
	if(template==this)return;
	
	super.obtain(template);
    if (template instanceof JPostTemplate) {
    	JPostTemplate temp = (JPostTemplate) template;
		setExplain(temp.isExplain());
    	setSkip(temp.getSkip());
    	setShift(temp.getShift());
    	setThreadCount(temp.getThreadCount());
    }	
}
public void readArguments(String[] args) throws Exception {
	if (args == null)return;
	
	if (args.length > 0) {
		int sz=args.length;
		for (int i=0; i < sz; i++) {
		    String para=args[i];
		    if (para.equalsIgnoreCase("-run")){
			setValidateRunning(true);
			// The value after -run is used only if it is non-empty and does not start with '-'.
			// Boolean.valueOf turns anything but "true" (any case) into false, so "-run no"
			// switches it off.
			if (args.length > i + 1 && !args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')setValidateRunning( Boolean.valueOf(args[i + 1]).booleanValue());
		    }else
		    if (para.equalsIgnoreCase("-skip")){
			// -skip and -shift take the next argument without the dash check, so "-skip -1" sets
			// skip to -1. A non-numeric value throws NumberFormatException.
			if (args.length > i + 1)setSkip(Integer.parseInt(args[i + 1]));
		    }else
		    if (para.equalsIgnoreCase("-shift")){
			if (args.length > i + 1)setShift(Integer.parseInt(args[i + 1]));
		    }else
		    if (para.equalsIgnoreCase("-explain")){
			setExplain(true);
			if (args.length > i + 1 && !args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')setExplain(Boolean.valueOf(args[i + 1]).booleanValue());
		    }else
		    if (para.equalsIgnoreCase("-bs")){
			setBatchstatement(true);
			if (args.length > i + 1 && !args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')setBatchstatement(Boolean.valueOf(args[i + 1]).booleanValue());
		    }else
		    if (para.equalsIgnoreCase("-bc")){
			if (args.length > i + 1 && !args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')setBatchcount(Integer.parseInt(args[i + 1]));
		    }else
		    if (para.equalsIgnoreCase("-tc")){
					if (args.length > i + 1 && !args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')setThreadCount(Integer.parseInt(args[i + 1]));
			} 
		}
	}
	// The full array, flags included, is still passed to the base class.
	super.readArguments(args);
}
/**
 * Cancels this template, the poster if one is set, and the processor if getProcessor returns one.
 */
public void setCancel(boolean cancel) {
	super.setCancel(cancel);
	if(poster != null)poster.setCancel(cancel);
	PostTemplate template=getProcessor();
	if(template != null)template.setCancel(cancel);
}
public void setExplain(boolean explain) {
	this.explain =  explain;
}

public void setPoster(SubPostTemplate poster) {
	this.poster = poster;
}

public void setShift(int shift) {
	this.shift = shift;
}

public void setSkip(int skip) {
	this.skip = skip;
}

public void setThreadCount(int numberOfThreads) {
	threadCount = numberOfThreads;
}
public void validate(Map transientVar)throws Throwable {
    validate(transientVar, getConnection(), getCenterConnection(),getGlobalConnection());
}
public void validate(Map transientVar, Connection privateConnection, Connection centerConnection, Connection globalConnection) throws Throwable {
    
	validateParameters();
    
   log(this+", private-connection="+privateConnection+", center-connection="+centerConnection+", global-connection="+globalConnection);
//parse to date
	if(getBeginning()==null && getBegindateable() != null)setBeginning(parseDateable(getBegindateable(),globalConnection==null ? centerConnection :globalConnection,getShift()));
	// The do-date comes from the dateable, where null means the database date, moved by skip. The
	// begin-do time is stamped only here, so a preset do-date keeps whatever begin time was set
	// earlier.
	if(getDoDate()==null){setDoDate(parseDateable(getDateable(),globalConnection==null ? centerConnection :globalConnection,getSkip()));setBeginDoTime(BeanUtility.getCurrentTimestamp());}
	// The run check needs both validate-running and a global connection.
	if(isValidateRunning() && globalConnection!=null){
		String msg=checkCanRun(globalConnection);
		if (msg != null && msg.trim().length() > 0) throw new PostException(msg);
	}
}
}
