/*
 * Checks how JPost reads its options, how parseDateable turns a date option into a day, and how
 * commit work, private transactions and errors decide what stays in the tables. The tests share
 * one database and change tcomp and tson in place, so they read counts before acting rather than
 * assuming a clean state.
 */
package com.fs.dev.post;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.fs.dev.post.aps.SinglePostTest.mainpost;

import com.fs.dev.post.aps.TSOP001S;
import com.fs.dev.post.aps.TSOP004S1;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The date options, the argument rules and the transaction rules of JPostTemplate and JPost. */
class ArgumentsTest {
	@Test
	void parseDateable() throws Exception {
		JPost post = new JPost();
		String today = LocalDate.now().toString();
		// The company date is moved far from today so that a value read through the connection can
		// be told apart from the clock.
		Db.update("update tcomp set systemdate='2030-05-05'");
		try (Connection conn = Db.connect()) {
			// With a connection, "systemdate" is read from tcomp and shifted by the day count:
			// 2030-05-05 less one day gives 2030-05-04. A null option falls back to the same date.
			assertEquals("2030-05-04", post.parseDateable("systemdate", conn, -1).toString());
			assertEquals("2030-05-05", post.parseDateable(null, conn, 0).toString());
		}
		// Without a connection, both the word and null give the clock's today.
		assertEquals(today, post.parseDateable("systemdate", null, 0).toString());
		assertEquals(today, post.parseDateable(null, null, 0).toString());
		assertEquals(LocalDate.now().plusDays(1).toString(), post.parseDateable("NOW", null, 1).toString());
		// Plain ISO dates are shifted too: 2026-02-27 plus two days crosses the end of a 28-day
		// February to 2026-03-01. A day/month/year form gives null.
		assertEquals("2026-03-01", post.parseDateable("2026-02-27", null, 2).toString());
		assertNull(post.parseDateable("27/02/2026", null, 2));
	}

	@Test
	void argumentRules() throws Exception {
		JPost post = new JPost();
		// An option followed straight by another option takes no value, so -c and -run keep their
		// defaults and the second -cls adds nothing. -skip takes "-2" as a negative number.
		post.readArguments(new String[] { "-c", "-run", "-skip", "-2", "-shift", "3", "-cls", TSOP004S1.class.getName(), "-cls", "-date", "2026-01-01" });
		assertTrue(post.isCommittedWork(), "-c followed by an option keeps the default 1");
		assertTrue(post.isValidateRunning());
		assertEquals(-2, post.getSkip());
		assertEquals(3, post.getShift());
		assertEquals(1, post.getPosters().length);
		assertEquals("2026-01-01", post.getDateable());
		// This reads a second list on the same object. An explicit "0" and "false" switch the
		// flags off, and -ms with no value leaves the section null.
		post.readArguments(new String[] { "-c", "0", "-run", "false", "-ms", "-gs", "GLOBAL" });
		assertFalse(post.isCommittedWork());
		assertFalse(post.isValidateRunning());
		assertNull(post.getSection());
		assertEquals("GLOBAL", post.getGlobalSection());
	}

	@Test
	void commitRollbackAndPrivateTransaction() throws Throwable {
		Db.update("update tcomp set systemdate='2000-01-01'");
		TSOP001S single = new TSOP001S();
		single.setValidateRunning(false);
		// -c 0 runs without commit work, so the date change must not outlive the run.
		single.mainpost(new String[] { "-c", "0" });
		assertEquals("2000-01-01", Db.value("select systemdate from tcomp"), "JPostTemplate rolls back without commit work");

		int before = Integer.parseInt(Db.value("select count(*) from tson"));
		JPost post = new JPost();
		post.setValidateRunning(false);
		// With a private transaction the -c 0 rollback is not applied, and the test expects the
		// inserted row to stay.
		post.setPrivateTransaction(true);
		post.mainpost(new String[] { "-cls", TSOP004S1.class.getName(), "-ms", "REFDB", "-c", "0" });
		assertEquals(before + 1, Integer.parseInt(Db.value("select count(*) from tson")), "a private transaction is left to the connection");
	}

	/** A post that writes its tson row and then fails with an Error, not an Exception. */
	public static class ErrorPost extends TSOP004S1 {
		/**
		 * It inserts through the private connection first, so a surviving row would show that the
		 * rollback did not happen.
		 */
		public String post(Connection privateConn, Connection centerConn, Connection globalConn, Map transientVar) throws Exception {
			insertTransactions(privateConn);
			throw new Error("post failed");
		}
	}

	@Test
	void anErrorInAPostRollsBackUnderCommitWork() throws Exception {
		String count = "select count(*) from tson";
		String before = Db.value(count);
		JPost post = new JPost();
		post.addPoster(new ErrorPost());
		// The Error reaches the caller with its message whether the post runs as a sub-post of
		// JPost or alone. Under -c 1 the earlier insert is undone in both cases.
		assertEquals("post failed", mainpost(post, "-ms", "REFDB", "-c", "1").getMessage());
		assertEquals("post failed", mainpost(new ErrorPost(), "-c", "1").getMessage());
		assertEquals(before, Db.value(count));
	}

	@Test
	void cacheConnectionOpensTheCacheSectionAndClosesWithTheOthers() throws Exception {
		JPost post = new JPost();
		post.readArguments(new String[] { "-ms", "REFDB", "-hs", "NOSUCH" });
		// The section NOSUCH has no settings, so asking for the cache connection fails with
		// SQLException.
		assertThrows(SQLException.class, post::getCacheConnection, "a cache section without settings");
		post.setCacheSection("CTDB");
		Connection cache = post.getCacheConnection();
		// closeConnections closes the cache connection along with the others, so a caller does not
		// close it separately.
		post.closeConnections();
		assertTrue(cache.isClosed());
	}
}
