/*
 * Inserts one row into tson per run, then, depending on the system properties test.abort and
 * test.error, calls abort or throws, so failure handling after a completed insert can be tried.
 */
package com.fs.dev.post.aps;

import com.fs.bean.misc.KnSQL;
import com.fs.dev.post.JPost;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class TSOP004S1 extends JPost
{
	public TSOP004S1()
	{
		super("TSOP004S1");
		setSection("REFDB");
	}

	public static void main(String[] args)
	{
		try
		{
			if (args.length > 0)
			{
				TSOP004S1 post = new TSOP004S1();
				post.setValidateRunning(false);
				post.setConnectionPool(false);
				post.mainpost(args);
			}
			else
			{
				usage();
			}
		}
		catch (SQLException ex)
		{
			ex.printStackTrace(System.err);
			System.err.println("ERROR CODE : " + ex.getErrorCode());
			System.exit(1);
		}
		catch (Throwable ex)
		{
			ex.printStackTrace(System.err);
			System.exit(1);
		}
	}

	@Override
	public String post(Connection privateConn, Connection centerConn, Connection globalConn, Map transientVar) throws Exception
	{
		insertTransactions(privateConn);
		// Both checks run only after the insert, so any abort or error follows a row already
		// written on the connection.
		if (System.getProperty("test.abort") != null)
		{
			abort();
		}
		if (System.getProperty("test.error") != null)
		{
			throw new Exception("Post Error");
		}
		return null;
	}
	
	/**
	 * Fields come from this instance's hashCode in decimal, hex and octal; for example a hashCode
	 * of 255 gives "255", "ff" and "377".
	 */
	public int insertTransactions(Connection connection) throws Exception
	{
		fired("insertTransactions");
		KnSQL knsql = getKnSQL();
		knsql.clear();
		knsql.append("insert into tson(field1,field2,field3) values(?field1,?field2,?field3)");
		knsql.setParameter("field1", hashCode() + "");
		knsql.setParameter("field2", Integer.toHexString(hashCode()));
		knsql.setParameter("field3", Integer.toOctalString(hashCode()));
		return knsql.executeUpdate(connection);
	}
	
}
