package com.fs.dev.post;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalConfig;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

/**
 * <p>Description: Library for batch interface</p>
 */
public class PostLibrary extends VersionAdapter {
	/**
	 * One journal instance is shared by every caller of this class, in every thread.
	 */
	private static PostJournal journal = new PostJournal();
	public static String KN_CASH_ACCTYPE = "1,7,9,A,B,C,D,E,H,I,O,5,J,F,G,T";

  public PostLibrary() {
  }
   
  /**
   * set explain displays the query plan chosen by the optimizer and
   * optionally provides detailed costs and Estimated row returns for
   * every step of the query plan.
   * @param connection the DB Connection to apply
   * @exception Exception when SQL Exception
   */
  public static void explainOff(Connection connection) throws Exception {
  	// A null connection is a no-op rather than an error.
  	if (connection == null) {
  		return ;
  	} //@if

  	// The statement is only sent on Informix data sources; any other database returns without
  	// touching the connection.
  	if (GlobalConfig.INFORMIX.equals(GlobalConfig.getDataSource(connection)) == false) {
  		return ; //not Informix
  	} //@if

  	KnSQL knsql = new KnSQL();
  	knsql.append("set explain off ");
  	knsql.executeQuery(connection);
  } //@explainOff

  /**
   * set explain displays the query plan chosen by the optimizer and
   * optionally provide detailed costs and Estimated row returns for
   * every step of the query plan.
   * @param connection the DB Connection to apply
   * @exception Exception when SQL Exception
   */
  public static void explainOn(Connection connection) throws Exception {
  	// A null connection is a no-op rather than an error.
  	if (connection == null) {
  		return ;
  	} //@if

  	// The statement is only sent on Informix data sources; any other database returns without
  	// touching the connection.
  	if (GlobalConfig.INFORMIX.equals(GlobalConfig.getDataSource(connection)) == false) {
  		return ; //not Informix
  	} //@if

  	KnSQL knsql = new KnSQL();
  	knsql.append("set explain on ");
  	knsql.executeQuery(connection);
  } //@explainOn

  /**
   * get the log path
   * @return log path string read from the global variable LOGPATH, or the default path
   */
  public static String getDirectory() {

    String sKycPath = (String) GlobalVariable.getVariable("LOGPATH");
    // The default path is used when LOGPATH is unset or empty. A configured value is returned as
    // it is.
    if ((sKycPath == null) ||(sKycPath.equals("")) )
      sKycPath = "/usr/local/tomcat/webapps/kyc/logs/";
    return sKycPath;
  } //@getDirectory

  /**
   * get the log file name
   * @param programName the program name
   * @return Log file name String based on program name, invoked date, user and time
   */
  public static String getFileNameLog(String programName) {
    // A null or empty program name falls back to "POST", so the name never starts with a bare dot.
    if (programName == null || programName.equals(""))
      programName = "POST";
    // Date and time are both formatted from this one Calendar instant, so the two parts always
    // describe the same moment.
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat formatdate = new SimpleDateFormat("yyyyMMdd");
    String date = formatdate.format(calendar.getTime());
    SimpleDateFormat formattime = new SimpleDateFormat("HHmmss");
    String time = formattime.format(calendar.getTime());
    Properties pop = System.getProperties();
    String user = (String) pop.get("user.name");
    // The result has the form program.yyyyMMdd.user.HHmmss, with no directory and no extension.
    return programName + "." + date + "." + user + "." + time;

  } //@getFileNameLog()

  /**
   * JCPS Journal
   * @param connection DATABASE connection
   * @param period 期間
   * @param start 執行開始時間
   * @param finish 執行結束時間
   * @param programid 程式名稱
   * @param status 狀態
   * @return the journal's result
   * @throws Exception when insert fails
   */
  public static int insertJCPS(Connection connection, Date period, Time start, Time finish, String programid, String status) throws Exception {
	  // start and finish must be non-null. The Timestamp keeps the same millisecond value as the
	  // Time.
	  return journal.insertJCPS(connection, period, new Timestamp(start.getTime()), new Timestamp(finish.getTime()), programid, status);
  }

  /**
   * @param connection DATABASE connection
   * @param fperiod 期間
   * @param ftstart 執行開始時間
   * @param ftfinish 執行結束時間
   * @param fpgm 程式名稱
   * @param fstatus 狀態
   * @return the journal's result
   * @throws Exception when insert fails
   */
  public static int insertJCPS(Connection connection, Date fperiod, Timestamp ftstart, Timestamp ftfinish, String fpgm, String fstatus) throws Exception {
  	return journal.insertJCPS(connection, fperiod, ftstart, ftfinish, fpgm, fstatus);
	}
  /**
   * JCPS Journal
   * @param connection DATABASE connection
   * @param knsql not used
   * @param fperiod 期間
   * @param ftstart 執行開始時間
   * @param ftfinish 執行結束時間
   * @param fpgm 程式名稱
   * @param fstatus 狀態
   * @return the journal's result
   * @throws Exception when insert fails
   */
  public static int insertJCPS(Connection connection, KnSQL knsql, Date fperiod, Time ftstart, Time ftfinish, String fpgm, String fstatus) throws Exception {
	  // The knsql argument is ignored. ftstart and ftfinish must be non-null.
	  return journal.insertJCPS(connection, fperiod, new Timestamp(ftstart.getTime()), new Timestamp(ftfinish.getTime()), fpgm, fstatus);
  }

  /**
   * @param connection DATABASE connection
   * @param knsql not used
   * @param fperiod 期間
   * @param ftstart 執行開始時間
   * @param ftfinish 執行結束時間
   * @param fpgm 程式名稱
   * @param fstatus 狀態
   * @return the journal's result
   * @throws Exception when insert fails
   */
  public static int insertJCPS(Connection connection, KnSQL knsql, Date fperiod, Timestamp ftstart, Timestamp ftfinish, String fpgm, String fstatus) throws Exception {
  	return journal.insertJCPS(connection, fperiod, ftstart, ftfinish, fpgm, fstatus);
	}

  /** check whether the string contains the given part
   * @param whole the string to search
   * @param part the part to look for
   */

	public static boolean inset(String whole, String part) {
		// Any match counts, including a match in the middle of the string. An empty part is found
		// in every string and so returns true.
		if (whole.indexOf(part) <= -1)
			return false;
		else
			return true;
	}

  /**
   * retrieve the JCPS journal of the program
   * @param connection DATABASE connection
   * @param knsql not used
   * @param fperiod 期間
   * @param fpgm 程式名稱
   * @return the journal's result set
   * @throws Exception 資料庫查詢失敗
   */
  public static ResultSet retrieveJCPS(Connection connection, KnSQL knsql, Date fperiod, String fpgm) throws Exception {
  	return journal.retrieveJCPS(connection, fperiod, fpgm);
	}

  /**
   * get system date from TCOMP
   * @param connection DATABASE connection
   * @return the date returned by the journal
   * @throws Exception 資料庫查詢失敗
   */
  public static Date retrieveTCOMP(Connection connection) throws Exception {
  	return journal.retrieveTCOMP(connection);
  }

  /**
   * retrieve TPRE of the program
   * @param connection DATABASE connection
   * @param knsql not used
   * @param programid 程式名稱
   * @return this program's config info
   * @throws Exception 資料庫查詢失敗
   */
  public static ResultSet retrieveTPRE(Connection connection,KnSQL knsql, String programid) throws Exception {
  	return journal.retrieveTPRE(connection, programid);
  }

  /**
   * retrieve TPRE of the program
   * @param connection DATABASE connection
   * @param programid 程式名稱
   * @return this program's config info
   * @throws Exception 資料庫查詢失敗
   */
  public static ResultSet retrieveTPRE(Connection connection, String programid) throws Exception {
  	return journal.retrieveTPRE(connection, programid);
  }

  /**
   * cover Integer running sequence to string
   * e.g. 423 to 00000423
   * @param idx running sequence (integer)
   * @return running sequence (string)
   */
  public static String runningnum(int idx) {

    String intruni = String.valueOf(idx);
    String newintruni = String.valueOf(idx);

    // The bound uses the unpadded length, so it does not shrink as zeros are added. For 423 it
    // runs 8 - 3 = 5 times and gives "00000423". Values with 8 or more digits come back unpadded.
    for (int i = 0; i < 8 - intruni.length(); i++) {
      newintruni = "0".concat(newintruni);
    }
    return newintruni;
  } //@runningnum

  /**
   * JCPS Journal
   * @param connection DATABASE connection
   * @param period 期間
   * @param start 執行開始時間
   * @param finish 執行結束時間
   * @param programid 程式名稱
   * @param status 狀態
   * @return the journal's result
   * @throws Exception when update fails
   */
  public static int updateJCPS(Connection connection, Date period, Time start, Time finish, String programid, String status) throws Exception {
	  return journal.updateJCPS(connection, period, new Timestamp(start.getTime()), new Timestamp(finish.getTime()), programid, status);
  }
  /**
   * @param connection DATABASE connection
   * @param fperiod 期間
   * @param ftstart 執行開始時間
   * @param ftfinish 執行結束時間
   * @param fpgm 程式名稱
   * @param fstatus 狀態
   * @return the journal's result
   * @throws Exception when update fails
   */
  public static int updateJCPS(Connection connection, Date fperiod, Timestamp ftstart, Timestamp ftfinish, String fpgm, String fstatus) throws Exception {
  	return journal.updateJCPS(connection, fperiod, ftstart, ftfinish, fpgm, fstatus);
	}

  /**
   * {@inheritDoc}
   * @see com.fs.dev.version.VersionAdapter#fetchVersion()
   */
  public String fetchVersion() {
  	return new StringBuilder()
  		.append(super.fetchVersion())
  		.append(PostLibrary.class)
  		.append("=$Revision$\n")
  		.toString();
  }
}
