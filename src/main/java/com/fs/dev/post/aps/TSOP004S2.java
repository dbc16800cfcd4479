package com.fs.dev.post.aps;

import com.fs.bean.misc.KnSQL;
import com.fs.dev.post.JPost;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class TSOP004S2 extends JPost
{
	public TSOP004S2() {
		super("TSOP004S2");
		setSection("REFDB");
	}
	/**
	 * Program starts
	 */
	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				TSOP004S2 post = new TSOP004S2();
				post.setValidateRunning(false);
				post.setConnectionPool(false);
				post.mainpost(args);
			} else {
				usage();
			}

		} catch (SQLException ex) {
			ex.printStackTrace(System.err);
			System.err.println("ERROR CODE : " + ex.getErrorCode());
			System.exit(1);
		} catch (Throwable ex) {
			ex.printStackTrace(System.err);
			System.exit(1);
		}
	}

	/**
	 * Implemented method from JPost.
	 * This method is called by method mainpost, do all transactions
	 * 
	 * @param privateConn		connection posting database
	 * @param centerConn		connection company database
	 * @param globalConn		connection global database
	 * @param transientVar		hash table constants transaction or other variables
	 * @return					return posting success, null, if error return error code 
	 * @exception	Exception	Sql error
	 */
	public String post(Connection privateConn, Connection centerConn, Connection globalConn, java.util.Map transientVar) throws Exception
	{
		insertTransactions(privateConn);
		if (System.getProperty("post.abort") != null)
			abort();
		if (System.getProperty("post.error") != null)
			throw new Exception("Post Error");
		
		return null;
	}
	
	/**
	 * Inserting transactions to database
	 * 
	 * @param privateConn	connection posting database
	 * @return				number of transactions was inserted
	 * @exception Exception	SQL error
	 */
	public int insertTransactions(Connection privateConn) throws Exception
	{
		fired("insertTransactions");
		KnSQL knsql = getKnSQL();
		knsql.clear();
		knsql.append("insert into tson(field1,field2,field3) values(?field1,?field2,?field3)");
		knsql.setParameter("field1", this.hashCode() + "");
		knsql.setParameter("field2", Integer.toHexString(this.hashCode()));
		knsql.setParameter("field3", Integer.toOctalString(this.hashCode()));
		return knsql.executeUpdate(privateConn);
	}
}
