/*
 * Scheduled post that sets tcomp.tomorrow and tcomp.yesterday to one day after and one day before
 * the calendar's current date. If the system property test.abort is present, post runs postAbort
 * instead, which repeats the update and then calls abort to exercise the abort path.
 */
package com.fs.dev.post.aps;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.post.JPost;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Map;

public class TSOP002S extends JPost
{
	public TSOP002S()
	{
		super("TSOP002S");
		setSection("REFDB");
	}
	
	@Override
	public String fetchVersion()
	{
		return super.fetchVersion() + TSOP002S.class + "=$Revision$\n";
	}

	public static void main(String[] args)
	{
		try
		{
			if (args.length > 0)
			{
				TSOP002S post = new TSOP002S();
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
		// Presence alone counts, so even an empty value switches to postAbort.
		if (System.getProperty("test.abort") != null)
		{
			return postAbort(privateConn);
		}
		updateTCOMP(privateConn);
		return null;
	}

	/**
	 * Runs five updates one second apart and calls abort right after the fifth, about five seconds
	 * in.
	 */
	public String postAbort(Connection privateConn) throws Exception
	{	
		// first 4 rounds OK
		for (int i = 0; i < 5; i++)
		{
			updateTCOMP(privateConn);
			Thread.sleep(1000);
			if (i == 4)
			{
				abort();
			}
		}
		return null;
	}
	
	public int updateTCOMP(Connection connection) throws Exception
	{
		// A fresh calendar is taken for each date because add changes the calendar in place;
		// Calendar.add rolls over month and year, so on a month's last day tomorrow becomes the
		// first of the next month.
		Calendar calendar = BeanUtility.getCalendar();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		java.sql.Date tomorrow = new java.sql.Date(calendar.getTime().getTime());
		calendar = BeanUtility.getCalendar();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		java.sql.Date yesterday = new java.sql.Date(calendar.getTime().getTime());
		KnSQL knsql = getKnSQL();
		knsql.clear();
		// Every row in tcomp gets both dates, since there is no where clause.
		knsql.append("update tcomp set tomorrow=?tomorrow, yesterday=?yesterday");
		knsql.setParameter("tomorrow", tomorrow);
		knsql.setParameter("yesterday", yesterday);
		return knsql.executeUpdate(connection);
	}

}
