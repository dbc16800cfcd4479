/*
 * Concrete singleton behind GlobalConstant.getInstance that gathers constants from a list of
 * loaders into the shared map. On construction it registers itself under section GLOBAL as the
 * first loader, then any classes named in GLOBAL_CONSTANT_CLASS. reload asks a remote service
 * found by JNDI or RMI naming, or calls its own remote, which runs each loader on one connection;
 * refresh then copies the merged values into the fields.
 */
package com.fs.dev.post.util;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.post.interfaces.GlobalInitializeInterface;
import com.fs.dev.post.interfaces.GlobalRemoteInterface;

import java.io.Serializable;
import java.math.BigDecimal;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;

class GlobalContext extends GlobalHandler implements GlobalRemoteInterface, GlobalInitializeInterface, Serializable
{
	public GlobalContext() {
		initialize();
	}
	
	public String fetchVersion() {
		return super.fetchVersion() + GlobalContext.class + "=$Revision$\n";
	}
	
	/**
	 * Each comma-separated class name is added on its own; one that fails to load or instantiate
	 * is printed and skipped, and the rest still register.
	 */
	private void initialize() {
		setSection("GLOBAL");
		addGlobalInitializeInterface(this);
		try {
			Object initclasses = GlobalVariable.getVariable("GLOBAL_CONSTANT_CLASS");
			if (initclasses != null) {
				StringTokenizer token = new StringTokenizer(initclasses.toString(), ",");
				while (token.hasMoreElements()) {
					try {
						addGlobalInitializeInterface(token.nextToken());
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only the first row is read, mapping each column name to a value: numeric types as
	 * BigDecimal, dates, times and timestamps as their JDBC types, others as strings. Null columns
	 * are left out, and a null connection yields an empty map.
	 */
	public Map load(Connection conn, Map transientVar) throws Exception
	{
		Map result = new HashMap();
		if (conn != null) {
			ResultSet rs = null;
			try {
				// The section is GLOBAL here, so the query comes from GLOBAL_SYSTEM_QUERY; a
				// missing or blank value falls back to the tcc table.
				String globalsql = (String) GlobalVariable.getVariable(getSection() + "_SYSTEM_QUERY");
				if (globalsql == null || globalsql.trim().length() <= 0)
					globalsql = "select * from tcc";
				
				KnSQL knsql = new KnSQL();
				knsql.append(globalsql);
				rs 							= knsql.executeQuery(conn);
				if (rs.next()) {
					ResultSetMetaData met 	= rs.getMetaData();
					int colcount 			= met.getColumnCount();
					for (int i = 1; i <= colcount; i++) {
						int coltype 	= met.getColumnType(i);
						String colname 	= met.getColumnName(i);
						String colvalue	= rs.getString(i);
							
						switch (coltype) {
							case Types.NUMERIC:
							case Types.DECIMAL:
							case Types.FLOAT:
							case Types.REAL:
							case Types.DOUBLE:
								BigDecimal bd = rs.getBigDecimal(i);
								if (bd != null)
									result.put(colname, bd);
								break;
							case Types.DATE:
								Date date = rs.getDate(i);
								if (date != null)
									result.put(colname, date);
								break;
							case Types.TIME:
								Time time = rs.getTime(i);
								if (time != null)
									result.put(colname, time);
								break;
							case Types.TIMESTAMP:
								Timestamp ts = rs.getTimestamp(i);
								if (ts != null)
									result.put(colname, ts);
								break;
							default:
								if (colvalue != null)
									result.put(colname, colvalue);
						}
					}
				}				
			} finally {
				if (rs != null)
					rs.getStatement().close();
			}
		}

		Trace.debug(this, this + " load : " + result);
		return result;
	}
	
	/**
	 * A non-empty GLOBAL_CONSTANT_CONTEXT wins, then GLOBAL_CONSTANT_NAMING, else the local remote
	 * method. Failures are printed and swallowed, yet refresh still runs on whatever the map
	 * holds.
	 */
	public void reload() {
		try {
			Map result 		= null;
			Map transientVar= new HashMap();
			Object naming 	= GlobalVariable.getVariable("GLOBAL_CONSTANT_NAMING");
			Object remoter 	= GlobalVariable.getVariable("GLOBAL_CONSTANT_CONTEXT");
			if (remoter != null && remoter.toString().length() > 0)
			{
				Context ctx = new InitialContext();
				GlobalRemoteInterface remote = (GlobalRemoteInterface) ctx.lookup(remoter.toString());
				result = remote.remote(transientVar);				
			} else if (naming != null && naming.toString().length() > 0) {
				GlobalRemoteInterface remote = (GlobalRemoteInterface) Naming.lookup(naming.toString());
				result = remote.remote(transientVar);				
			} else {
				result = remote(transientVar);
			}
			if (result != null)
				consmap.putAll(result);
		} catch (Throwable ex) {
			ex.printStackTrace(); 
		}
		refresh();
	}
	
	/**
	 * Opens a non-pooled connection for the section and merges each loader's result in list order,
	 * so later loaders overwrite earlier keys. It returns the shared map itself. A failure becomes
	 * a RemoteException, and merges made before it stay.
	 */
	public Map remote(Map map) throws RemoteException
	{
		Trace.debug(this, this + " remote : " + map);
		Connection connection = null;
		try {
			connection				= getNewConnection(getSection(), false);
			int i 					= 0;
			Vector aList;
	        // Copying under the lock lets loaders be added or removed while this loop runs.
	        synchronized(this) {
				aList = (Vector) listeners.clone();
	        }
	        
	        for(; i < aList.size(); i++) {
				GlobalInitializeInterface aListener = (GlobalInitializeInterface) aList.elementAt(i);
				Map result = aListener.load(connection, map);
				if (result != null)
					consmap.putAll(result);
	        }
		} catch (Throwable ex) {
			throw new RemoteException("Constants cannot be loaded (".concat(String.valueOf(getSection())).concat(")"), ex);
		} finally {
			if (connection != null)
				try { connection.close(); } catch (Exception ex) { }
		}
		
		return consmap;
	}
}
