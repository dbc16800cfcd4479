/*
 * Holds one process-wide map of named constants and exposes typed readers plus public fields
 * copied from it. The static initializer seeds the map from GlobalVariable when the class loads.
 * getInstance then lazily builds one GlobalContext and calls reload, which merges database or
 * remote results into the same map and ends with refresh to copy them into the fields. A field is
 * filled at construction and changes again only when refresh runs. getNewConnection supplies the
 * loaders' connections, pooled or opened directly.
 */
package com.fs.dev.post.util;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalConfig;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.post.interfaces.GlobalInterface;
import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public abstract class GlobalConstant extends VersionAdapter implements GlobalInterface, Serializable
{
	/**
	 * Declared above the constant fields so it is already set when their initializers call getDate
	 * and getBigDecimal; placed below them it would still be null during construction.
	 */
	private transient BeanUtility util = new BeanUtility();
	
	/**
	 * Created on the first getInstance call and returned unchanged afterwards.
	 */
	private static transient GlobalConstant constant = null;

	/**
	 * Static, so shared by every instance; declared before the static block so load has a map to
	 * fill. Values keep whatever type their source stored.
	 */
	protected static transient Map consmap = new Hashtable();
	
	public static transient String	GENERAL 	= GlobalConfig.GENERAL;
	public static transient String	MYSQL		= GlobalConfig.MYSQL;
	public static transient String	SQLSERVER	= GlobalConfig.SQLSERVER;
	public static transient String	INFORMIX	= GlobalConfig.INFORMIX;
	public static transient String	DB2			= GlobalConfig.DB2;
	public static transient String	ORACLE		= GlobalConfig.ORACLE;

	public static final transient BigDecimal ZERO 		= new BigDecimal(0);
	public static final transient BigDecimal MINUS_ONE 	= new BigDecimal(-1);
	public static final transient BigDecimal ONE 		= new BigDecimal(1);
	public static final transient BigDecimal TEN 		= new BigDecimal(10);
	public static final transient BigDecimal HUNDRED 	= new BigDecimal(100);
	public static final transient BigDecimal THOUSAND	= new BigDecimal(1000);
	
	/**
	 * Each field below is read from the map when an instance is built, so at first it holds only
	 * what load copied from GlobalVariable; a missing key leaves it null. refresh repeats these
	 * reads, so keep both lists in step.
	 */
	public String       KN_LOG_PATH         = getString("KN_LOG_PATH");
	public String       KN_IMPORT_PATH      = getString("KN_IMPORT_PATH");
	public String       KN_EXPORT_PATH      = getString("KN_EXPORT_PATH");
	public String       KN_IMPORTFILES      = getString("KN_IMPORTFILES");
	public java.sql.Date KN_MINDATE         = getDate("KN_MINDATE");
	public java.sql.Date KN_MAXDATE         = getDate("KN_MAXDATE");
	public String       KN_FLAG_ABORT       = getString("KN_FLAG_ABORT");
	public String       KN_FLAG_ALL_USER_REF= getString("KN_FLAG_ALL_USER_REF");
	public String       KN_FLAG_EOD_FUNCTION= getString("KN_FLAG_EOD_FUNCTION");
	public String       KN_FLAG_CENTRAL_POST= getString("KN_FLAG_CENTRAL_POST");
	public BigDecimal   KN_REPOST           = getBigDecimal("KN_REPOST");
	public String       KN_REPOST_TYPE      = getString("KN_REPOST_TYPE");
	public java.sql.Date KN_REPOST_DATE     = getDate("KN_REPOST_DATE");
	public String       KN_REPOST_NO        = getString("KN_REPOST_NO");
	/**
	 * Taken from the JVM's user.name property, not from the map.
	 */
	public String       KN_USERID           = getUser();
	public String       KN_USERID_BRANCH    = getString("KN_USERID_BRANCH");
	public String       KN_PROGRAM_NAME     = getString("KN_PROGRAM_NAME");
	public String       KN_IMPORT_FILE      = getString("KN_IMPORT_FILE");
	public String       KN_EXPORT_FILE      = getString("KN_EXPORT_FILE");	
	public String       KN_COMPANY_NAME     = getString("compename");
	public java.sql.Date KN_DATE            = getDate("systemdate");
	public String       KN_COMPANY_ADDR1    = getString("compaddr1");
	public String       KN_COMPANY_ADDR2    = getString("compaddr2");
	public String       KN_COMPANY_ADDR3    = getString("compaddr3");
	public String       KN_COMPANY_ZIPCODE  = getString("compzipcode");
	public String       KN_CITYCODE         = getString("ctycode");
	public String       KN_COMPANY_TELNO1   = getString("telno1");
	public String       KN_COMPANY_ID       = getString("compid");
	public String       KN_COMPANY_BSDC_ID  = getString("bsdccompid");
	public String       KN_COMPANY_SDC_ID   = getString("compsdcid");
	public String       KN_COMPANY_TAX_ID   = getString("comptaxid");	
	public String       KN_BROKER_FLAG      = getString("brokflag");
	public String       KN_CASH_ACCTYPE     = getString("KN_CASH_ACCTYPE");
	public String       KN_BASE_CUSTCODE    = getString("KN_BASE_CUSTCODE");
	public String       KN_BASE_LOCCODE     = getString("KN_BASE_LOCCODE");
	public String       KN_HEAD_OFFICE      = getString("KN_HEAD_OFFICE");
	

	static {
		// Runs once at class initialization, after consmap and the other static fields above are
		// set.
		load();
	}

    protected GlobalConstant() {

    }
	/**
	 * A Hashtable key iterator fails fast if the map is changed structurally while it is in use.
	 */
	public java.util.Iterator constants() {
		return consmap.keySet().iterator();
	}

	public String fetchVersion() {
		return super.fetchVersion() + GlobalConstant.class + "=$Revision$\n";
	}

	/**
	 * A stored BigDecimal is returned as is; any other value is parsed from its toString. A
	 * missing key gives null.
	 */
	public BigDecimal getBigDecimal(String aName) {
		BigDecimal result = null;
		Object object = consmap.get(aName);

		if (object != null) {
			if (object instanceof BigDecimal)
				return (BigDecimal) object;

			result = util.parseBigDecimal(object.toString());
		}

		return result;
	}

	public Object getConstant(String field) {
		return consmap.get(field);
	}

	/**
	 * Same pattern as getBigDecimal: a stored java.sql.Date is returned directly, other values are
	 * parsed from their text.
	 */
	public Date getDate(String aName) {
		Date result = null;
		Object object = consmap.get(aName);

		if (object != null) {
			if (object instanceof java.sql.Date)
				return (java.sql.Date) object;

			result = util.parseSQLDate(object.toString());
		}

		return result;
	}

	public static GlobalConstant getInstance() {
		return getInstance(null);
	}

	/**
	 * The argument is not consulted. The first caller triggers reload and so pays for loading the
	 * constants; later calls skip both steps.
	 */
	public static GlobalConstant getInstance(Object clazz) {
		if (constant == null) {
			constant = new GlobalContext();
			constant.reload();
		}

		return constant;
	}

	/**
	 * A stored Number is narrowed with intValue, anything else is parsed first; a missing key or a
	 * null parse gives 0. A stored BigDecimal 12.7 returns 12.
	 */
	public int getInt(String aName) {
		java.lang.Number result = null;
		Object object = consmap.get(aName);

		if (object != null) {
			if (object instanceof java.lang.Number)
				result = (java.lang.Number) object;
			else
				result = util.parseBigDecimal(object.toString());
		}

		return result == null ? 0 : result.intValue();
	}

	/**
	 * Without pooling, settings come from GlobalVariable under the section plus an underscore:
	 * section REFDB reads REFDB_USER, REFDB_PASSWORD, REFDB_URL and REFDB_DRIVER, while a null or
	 * empty section reads plain USER, PASSWORD, URL and DRIVER.
	 */
	protected static Connection getNewConnection(String section, boolean pool) throws Exception 
	{
		if (pool)
			return DBConnection.getConnection(section);
		
		String user		= (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section.concat("_") : "").concat("USER"));
		String password = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section.concat("_") : "").concat("PASSWORD"));
		String url 		= (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section.concat("_") : "").concat("URL"));
		String driver 	= (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section.concat("_") : "").concat("DRIVER"));
		// Settings are checked in the order driver, user, password, URL; the first one missing
		// ends the call with an SQLException naming the section.
		if (driver == null)
			throw new SQLException("Driver name is not specified (".concat(String.valueOf(section)).concat(")"));
		if (user == null)
			throw new SQLException("User is not specified (".concat(String.valueOf(section)).concat(")"));			
		if (password == null)
			throw new SQLException("Password is not defined (".concat(String.valueOf(section)).concat(")"));
		if (url == null)
			throw new SQLException("URL is not specified (".concat(String.valueOf(section)).concat(")"));
		
		Class.forName(driver);
		// These properties are traced and handed to the adapter; the password is kept out of them.
		Properties p = new Properties();
		p.put("driver", driver);
		p.put("user", user);
		p.put("url", url);

		Trace.info(p);

		ConnectionAdapter adapter = new ConnectionAdapter(DriverManager.getConnection(url, user, password), section, p);
		adapter.setRelease(false);
		
		return adapter;
	}

	/**
	 * Like getInt but narrowed to short, which wraps out-of-range values: a stored 70000 returns
	 * 4464.
	 */
	public short getShort(String aName) {
		java.lang.Number result = null;
		Object object = consmap.get(aName);

		if (object != null) {
			if (object instanceof java.lang.Number)
				result = (java.lang.Number) object;
			else
				result = util.parseBigDecimal(object.toString());
		}

		return result == null ? (short) 0 : result.shortValue();

	}

	/**
	 * Non-string values come back in their toString form; a missing key gives null.
	 */
	public String getString(String aName) {
		Object object = consmap.get(aName);
		if (object != null)
			return object.toString();

		return null;
	}

	public String getUser() {
		return System.getProperty("user.name");
	}

	/**
	 * Copies each GlobalVariable entry except CONFIG and null values. It only adds or overwrites
	 * keys and never removes any.
	 */
	protected static void load() {
		java.util.Enumeration en = GlobalVariable.variables();
		while (en.hasMoreElements()) {
			String key 		= (String)en.nextElement();
			if (key.equals("CONFIG"))
				continue;
			
			Object object 	= GlobalVariable.getVariable(key);

			if (object != null)
				consmap.put(key, object);
		}
	}

	/**
	 * Variables and methods for debugging purpose
	 */

	public static void main(String[] arg) {
		try {
			System.out.println(ZERO);
			System.out.println(ONE);
			System.out.println(MINUS_ONE);
			System.out.println(TEN);
			System.out.println(HUNDRED);
			System.out.println(THOUSAND);
			getInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called last by GlobalContext.reload so the fields pick up merged values; a key absent from
	 * the map sets its field to null.
	 */
	protected void refresh() {
		this.KN_LOG_PATH			= getString("KN_LOG_PATH");
		this.KN_IMPORT_PATH			= getString("KN_IMPORT_PATH");
		this.KN_EXPORT_PATH			= getString("KN_EXPORT_PATH");
		this.KN_IMPORTFILES 		= getString("KN_IMPORTFILES");
		this.KN_MINDATE				= getDate("KN_MINDATE");
		this.KN_MAXDATE				= getDate("KN_MAXDATE");
		this.KN_FLAG_ABORT			= getString("KN_FLAG_ABORT");
		this.KN_FLAG_ALL_USER_REF 	= getString("KN_FLAG_ALL_USER_REF");
		this.KN_FLAG_EOD_FUNCTION  	= getString("KN_FLAG_EOD_FUNCTION");
		this.KN_FLAG_CENTRAL_POST  	= getString("KN_FLAG_CENTRAL_POST");
		this.KN_REPOST 				= getBigDecimal("KN_REPOST");
		this.KN_REPOST_TYPE			= getString("KN_REPOST_TYPE");
		this.KN_REPOST_DATE			= getDate("KN_REPOST_DATE");
		this.KN_REPOST_NO			= getString("KN_REPOST_NO");
		this.KN_USERID				= getUser();
		this.KN_USERID_BRANCH		= getString("KN_USERID_BRANCH");
		this.KN_PROGRAM_NAME		= getString("KN_PROGRAM_NAME");
		this.KN_IMPORT_FILE			= getString("KN_IMPORT_FILE");
		this.KN_EXPORT_FILE			= getString("KN_EXPORT_FILE");
		this.KN_COMPANY_NAME		= getString("compename");
		this.KN_DATE				= getDate("systemdate");
		this.KN_COMPANY_ADDR1		= getString("compaddr1");
		this.KN_COMPANY_ADDR2		= getString("compaddr2");
		this.KN_COMPANY_ADDR3		= getString("compaddr3");
		this.KN_COMPANY_ZIPCODE		= getString("compzipcode");
		this.KN_CITYCODE			= getString("ctycode");
		this.KN_COMPANY_TELNO1		= getString("telno1");
		this.KN_COMPANY_ID			= getString("compid");
		this.KN_COMPANY_BSDC_ID		= getString("bsdccompid");
		this.KN_COMPANY_SDC_ID  	= getString("compsdcid");
		this.KN_COMPANY_TAX_ID 		= getString("comptaxid");
		this.KN_BROKER_FLAG			= getString("brokflag");
		this.KN_CASH_ACCTYPE 		= getString("KN_CASH_ACCTYPE");
		this.KN_BASE_CUSTCODE 		= getString("KN_BASE_CUSTCODE");
		this.KN_BASE_LOCCODE 		= getString("KN_BASE_LOCCODE");
		this.KN_HEAD_OFFICE 		= getString("KN_HEAD_OFFICE");
	}

	/**
	 * Empty here; GlobalContext overrides it, and getInstance calls it once on creation.
	 */
	public void reload() 
	{
	}
}
