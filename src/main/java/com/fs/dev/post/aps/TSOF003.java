package com.fs.dev.post.aps;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.dev.post.JFeed;
import com.fs.dev.post.JMultiPost;
import com.fs.dev.post.PostTemplate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Feeder: hands every jlogs row to the processor through firedPost, then empties the table.
 */
public class TSOF003 extends JFeed
{
	private int counter = 0;
	
	public TSOF003()
	{
		super("TSOF003");
	}

	public static void main(String[] args)
	{
		try
		{
			if (args.length > 0)
			{
				// Pairs this feeder with TSOP003 as the processor.
				JMultiPost post = new JMultiPost() 
				{
					@Override
					public PostTemplate getProcessor()
					{						
						return new TSOP003();
					}
					
					@Override
					public PostTemplate getFeeder()
					{
						return new TSOF003();
					}
					
				};
				post.setValidateRunning(false);
				post.setConnectionPool(false);
				post.mainpost(args);
			}
			else
			{
				JMultiPost.usage();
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
	public String post(Connection privateConnection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception
	{
	    Trace.debug(this, this + ", private-connection=" + privateConnection);		
		// "max.feed" limits the number of runs: with max.feed=3 the fourth call sets cancel
		// before it reads, so no row is handed on once the run stops. A non-numeric value makes parseInt
		// throw.
		String limit = System.getProperty("max.feed");
		if (limit != null && limit.length() > 0)
		{
			counter++;
			if (counter > Integer.parseInt(limit))
			{
				setCancel(true);
			}
			System.out.println(this + "=== counter = " + counter + " === cancel = " + isCancel() + " ===");
			if (isCancel())
			{
				return null;
			}
		}
		// Serializable: a row put into jlogs between the select and the delete below waits for this
		// round to commit and is read by the next one, instead of being deleted unread.
		privateConnection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
	    KnSQL knsql = new KnSQL(this);
		knsql.append("select * from jlogs");
		ResultSet rs = knsql.executeQuery(privateConnection);
		while (rs.next())
		{
			LogsContent logs = new LogsContent();
			logs.fetchResult(rs);
			firedPost(logs);
		}
		knsql.clear();
		knsql.append("delete from jlogs");
		knsql.executeUpdate(privateConnection);
		return null;
	}
	
}
