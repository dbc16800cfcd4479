/*
 * Parent post that supplies TSOP004S1 and then TSOP004S2 as its sub-posts through getPosters and
 * defines no post body of its own; main runs it standalone through mainpost.
 */
package com.fs.dev.post.aps;

import com.fs.dev.post.JPost;
import com.fs.dev.post.SubPostTemplate;

import java.sql.SQLException;

public class TSOP004 extends JPost
{
	public TSOP004()
	{
		super("TSOP004");
		setSection("REFDB");
	}

	@Override
	public SubPostTemplate[] getPosters()
	{
		return new JPost[] { new TSOP004S1(), new TSOP004S2() };
	}
	
	public static void main(String[] args)
	{
		try
		{
			if (args.length > 0)
			{
				TSOP004 post = new TSOP004();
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

}
