/*
 * Processor half of a multi-post pair: each call reads a collection from transientVar under this
 * class's fully qualified name and inserts every non-null LogsContent entry through the private
 * connection. main builds a JMultiPost around this class and queues eleven sample entries with
 * addAll before mainpost. The system property max.post, when set, limits how many calls run before
 * cancel is set.
 */
package com.fs.dev.post.aps;

import com.fs.bean.misc.Trace;
import com.fs.dev.post.JMultiPost;
import com.fs.dev.post.JPost;
import com.fs.dev.post.PostTemplate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class TSOP003 extends JPost
{
	private int counter = 0;
	
	public TSOP003()
	{
		super("TSOP003");
		setSection("REFDB");
	}

	public static void main(String[] args)
	{
		try
		{
			if (args.length > 0)
			{
				JMultiPost post = new JMultiPost() {
					
					@Override
					public PostTemplate getProcessor()
					{						
						return new TSOP003();
					}
					
				};
				Vector vec = new Vector();
				vec.add(new LogsContent("tso", "tso001", "insert"));
				vec.add(new LogsContent("tas", "tas001", "update"));
				vec.add(new LogsContent("tpo", "tpo001", "delete"));
				vec.add(new LogsContent("tas", "tas001", "retrieve"));
				vec.add(new LogsContent("spo", "spo001", "retrieve"));
				vec.add(new LogsContent("tpo", "tpo001", "insert"));
				vec.add(new LogsContent("tso", "tso001", "update"));
				vec.add(new LogsContent("spo", "spo001", "update"));
				vec.add(new LogsContent("tas", "tas001", "collect"));
				vec.add(new LogsContent("tpo", "tpo001", "update"));
				vec.add(new LogsContent("spo", "spo001", "insert"));
				post.addAll(vec);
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
		// The finished flag is false while inserting and set true only on a normal return, so an
		// exception leaves it false.
		setFinished(false);
		Trace.debug(this, this + ", private-connection=" + privateConnection);
		Collection datalist = (Collection) transientVar.get(getClass().getName());
		// A missing collection means nothing to insert for this call.
		if (datalist != null)
		{
			Iterator it = datalist.iterator();
			while (it.hasNext())
			{
				LogsContent logs = (LogsContent) it.next();
				if (logs != null)
				{
					logs.insert(privateConnection);
				}
			}
		}
		// Counted after the inserts: with max.post=2 the third call still inserts its entries and
		// then sets cancel; a non-numeric value makes parseInt throw.
		String limit = System.getProperty("max.post");
		if (limit != null && limit.length() > 0)
		{
			counter++;
			if (counter > Integer.parseInt(limit))
			{
				setCancel(true);
			}
			System.out.println(this + "=== counter = " + counter + " === cancel = " + isCancel() + " ===");
		}
		setFinished(true);
		return null;
	}
	
}
