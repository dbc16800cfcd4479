/*
 * Scheduled post that writes today's date into tcomp.systemdate through the private connection;
 * post only delegates to updateTCOMP, and main runs it on its own by passing the arguments to
 * mainpost.
 */
package com.fs.dev.post.aps;

import com.fs.bean.misc.KnSQL;
import com.fs.dev.post.JPost;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class TSOP001S extends JPost
{
	public TSOP001S()
	{
		super("TSOP001S");
		setSection("REFDB");
	}
	
	@Override
	public String fetchVersion()
	{
		// Adds this class's revision line after the text from the superclass.
		return super.fetchVersion() + TSOP001S.class + "=$Revision$\n";
	}

	public static void main(String[] args)
	{
		try
		{
			if (args.length > 0)
			{
				TSOP001S post = new TSOP001S();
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
		updateTCOMP(privateConn);
		return null;
	}
	
	/**
	 * With no where clause every row of tcomp is updated, and the returned count is the number of
	 * rows changed.
	 */
	public int updateTCOMP(Connection connection) throws Exception
	{
		fired("update tcomp");
		KnSQL knsql = getKnSQL();
		knsql.clear();
		knsql.append("update tcomp set systemdate=?systemdate");
		// java.sql.Date is built from the current clock, so the stored value is today's date.
		knsql.setParameter("systemdate", new java.sql.Date(System.currentTimeMillis()));
		return knsql.executeUpdate(connection);
	}

}
