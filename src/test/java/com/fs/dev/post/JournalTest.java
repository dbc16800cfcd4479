/*
 * Drives the run journal through whole runs and through direct calls. tpre rows tell whether a
 * program may repeat on a day and which programs must have finished first, and jcps rows record
 * each run with a completion flag. PostJournal and JPost.checkCanRun return an empty string when a
 * run may go ahead, or a "program cannot run" message with its reason. The tests use far-off dates
 * and JT-named programs, so their rows can be deleted without touching other data. The prefix
 * tests write to a second database whose journal columns are prefixed.
 */
package com.fs.dev.post;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.fs.dev.post.aps.SinglePostTest.mainpost;

import com.fs.dev.post.aps.TSOP001S;
import com.fs.dev.post.aps.TSOP004;
import com.fs.dev.post.aps.TSOP004S1;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The run journal (tpre, jcps), PostLibrary's static calls and the change notes. */
class JournalTest {
	@AfterEach
	void clear() throws Exception {
		// Clears the switch that makes the sample programs fail, so a failing run cannot leak into
		// the next test.
		System.clearProperty("test.error");
		Db.update("delete from tpre where program like 'JT%'");
	}

	@Test
	void journaledRunIsRefusedOnTheSameDayAndFailedRunJournalsE() throws Exception {
		// Removes that day's journal rows first, so the first run of the day really is the first.
		Db.update("delete from jcps where progrundate='2031-01-01'");
		String[] args = { "-c", "1", "-run", "true", "-gs", "GLOBAL", "-date", "2031-01-01" };
		// The first journaled run on the day succeeds and records TSOP001S with flag C.
		assertNull(mainpost(new TSOP001S(), args));
		// The date is reset so it shows whether the refused run touched the tables.
		Db.update("update tcomp set systemdate='2000-01-01'");
		Throwable refused = mainpost(new TSOP001S(), args);
		assertInstanceOf(PostException.class, refused);
		// A second run on the same day is refused with the repeat reason. tcomp keeps 2000-01-01,
		// so the post body never ran.
		assertEquals("program cannot run   # repeat", refused.getMessage());
		assertEquals("2000-01-01", Db.value("select systemdate from tcomp"));
		System.setProperty("test.error", "");
		// With test.error set, TSOP004 fails, yet its run is still journaled, with flag E.
		mainpost(new TSOP004(), args);
		assertEquals(List.of("TSOP001S C", "TSOP004 E"),
				Db.column("select concat(progrun,' ',completeflag) from jcps where progrundate='2031-01-01' order by progrun"));
	}

	@Test
	void checkCanRunBranches() throws Exception {
		Date day = Date.valueOf("2031-02-01");
		Db.update("delete from jcps where progrundate=?", day);
		// tpre columns as used here: the program, a repeat flag ('1' may repeat) and a
		// comma-separated list of pre programs. JT2 may not repeat and needs JTA and JTB; on the
		// day JTA is done and JTB is not.
		Db.update("insert into tpre values('JT1','1',null),('JT2','0','JTA,JTB'),('JT3','1','JTA')");
		Db.update("insert into jcps(progrun,progrundate,completeflag) values('JT1',?,'C'),('JTA',?,'C'),('JT3',?,'C')", day, day, day);
		PostJournal journal = new PostJournal();
		try (Connection conn = Db.connect()) {
			// JT1 already has a C row on the day but may repeat, so it is allowed.
			assertEquals("", journal.checkCanRun(conn, day, "JT1"), "repeatable, no pre program");
			assertEquals("program cannot run   # pre program not complete", journal.checkCanRun(conn, day, "JT2"));
			assertEquals("", journal.checkCanRun(conn, day, "JT3"), "repeatable, pre program done");
			Db.update("insert into jcps(progrun,progrundate,completeflag) values('JTB',?,'C')", day);
			assertEquals("", journal.checkCanRun(conn, day, "JT2"));
			Db.update("insert into jcps(progrun,progrundate,completeflag) values('JT2',?,'C')", day);
			// Once JT2 itself is complete, its repeat flag '0' blocks a second run.
			assertEquals("program cannot run   # repeat", journal.checkCanRun(conn, day, "JT2"));
			// A program with neither a tpre row nor a jcps row is allowed.
			assertEquals("", journal.checkCanRun(conn, Date.valueOf("2031-02-02"), "JT9"), "never run, no tpre row");

			JPost post = new JPost();
			// With no journal set, JPost answers from its own do date. On 2031-02-02 none of JT2's
			// pre programs has finished, so JT2 is refused even though it completed the day
			// before.
			post.setPostJournalInterface(null);
			post.setDoDate(day);
			assertEquals("program cannot run   # repeat", post.checkCanRun(conn, "JT2"));
			assertEquals("", post.checkCanRun(conn, "JT3"));
			post.setDoDate(Date.valueOf("2031-02-02"));
			assertEquals("program cannot run   # pre program not complete", post.checkCanRun(conn, "JT2"));
		}
	}

	@Test
	void journalReadsCloseTheirStatements() throws Exception {
		Db.update("insert into tpre values('JT4','1',null)");
		List<Statement> opened = new ArrayList<>();
		try (Connection conn = Db.connect()) {
			// The proxy forwards every call to the real connection and remembers each Statement it
			// hands out, so the test can check afterwards that the journal closed them.
			Connection watched = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
					(proxy, method, margs) -> {
						Object result = method.invoke(conn, margs);
						if (result instanceof Statement) opened.add((Statement) result);
						return result;
					});
			PostJournal journal = new PostJournal();
			assertEquals("", journal.checkCanRun(watched, Date.valueOf("2031-02-01"), "JT4"), "repeatable, no pre program");
			assertEquals(Db.value("select systemdate from tcomp"), journal.retrieveTCOMP(watched).toString());
			// The two reads together open exactly two statements, and both must be closed by the
			// time each call returns.
			assertEquals(2, opened.size());
			for (Statement statement : opened) assertTrue(statement.isClosed());
		}
	}

	@Test
	void jPostJournalPrefixesEveryJournalColumn() throws Exception {
		Db.update("delete from postjournal.jcps where s_progrundate='2031-03-01'");
		TSOP004S1 post = new TSOP004S1();
		// A JPostJournal built on the post itself writes the journal. The global connection points
		// at the second database, where the jcps columns carry the s_ prefix.
		post.setPostJournalInterface(new JPostJournal(post));
		post.setGlobalConnection(DriverManager.getConnection("jdbc:mariadb://localhost:3306/postjournal", "post", "post"));
		// A bare -run at the end of the list turns the journal on.
		assertNull(mainpost(post, "-c", "1", "-run", "-date", "2031-03-01"));
		assertEquals("TSOP004S1 C", Db.value("select concat(s_progrun,' ',s_completeflag) from postjournal.jcps where s_progrundate='2031-03-01'"));
	}

	@Test
	void configuredPrefixAndSystemDateQueryReachTheJournal() throws Exception {
		Db.update("delete from postjournal.jcps where s_progrundate='2031-03-02'");
		// The child's config swaps GLOBAL_URL for the prefixed journal database and adds a fixed
		// system date query. The journal row dated 2031-03-02 shows that the query, not the clock,
		// gave the run date.
		String config = ChildJvm.config("<GLOBAL_URL>jdbc:mariadb://localhost:3306/postjournal</GLOBAL_URL>\n"
				+ "<POST_JOURNAL_PREFIX>s_</POST_JOURNAL_PREFIX>\n<SYSTEM_DATE_QUERY>select date('2031-03-02')</SYSTEM_DATE_QUERY>", "GLOBAL_URL");
		ChildJvm.run(config, List.of(), TSOP004S1.class.getName(), "-c", "1", "-run", "-gs", "GLOBAL");
		assertEquals("TSOP004S1 C", Db.value("select concat(s_progrun,' ',s_completeflag) from postjournal.jcps where s_progrundate='2031-03-02'"));
	}

	@Test
	void postLibraryStaticCalls() throws Exception {
		assertEquals("/usr/local/tomcat/webapps/kyc/logs/", PostLibrary.getDirectory());
		// The log name has the form POST.<8 digits>.<user>.<6 digits>, with the user name taken
		// from the JVM.
		assertTrue(PostLibrary.getFileNameLog(null).matches("POST\\.\\d{8}\\." + System.getProperty("user.name") + "\\.\\d{6}"));
		// runningnum pads to eight digits with zeros and leaves longer numbers whole.
		assertEquals("00000423", PostLibrary.runningnum(423));
		assertEquals("123456789", PostLibrary.runningnum(123456789));
		// inset finds a name in a list joined by " , ".
		assertTrue(PostLibrary.inset("TSOP001S , TSOP004 , ", "TSOP004"));
		assertFalse(PostLibrary.inset("TSOP001S , ", "TSOP004"));

		Date day = Date.valueOf("2031-04-01");
		Time start = Time.valueOf("10:00:00");
		Db.update("delete from jcps where progrundate=?", day);
		Db.update("insert into tpre values('JTL','1','JTA')");
		try (Connection conn = Db.connect()) {
			assertEquals(1, PostLibrary.insertJCPS(conn, day, start, Time.valueOf("10:05:00"), "JTL", "E"));
			assertEquals(1, PostLibrary.updateJCPS(conn, day, start, Time.valueOf("10:06:00"), "JTL", "C"));
			// retrieveJCPS takes program names already quoted for SQL. The caller closes the
			// statement behind the returned ResultSet.
			ResultSet rs = PostLibrary.retrieveJCPS(conn, null, day, "'JTL'");
			assertTrue(rs.next());
			assertEquals("C", rs.getString("completeflag"));
			rs.getStatement().close();
			rs = PostLibrary.retrieveTPRE(conn, "JTL");
			assertTrue(rs.next());
			assertEquals("JTA", rs.getString("preprog"));
			rs.getStatement().close();
			assertEquals(Db.value("select systemdate from tcomp"), PostLibrary.retrieveTCOMP(conn).toString());

			List<String> calls = new ArrayList<>();
			Connection watched = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
					(proxy, method, margs) -> { calls.add(method.getName()); return method.invoke(conn, margs); });
			// explainOn and explainOff each make a single call on the connection, getMetaData.
			PostLibrary.explainOn(watched);
			PostLibrary.explainOff(watched);
			assertEquals(List.of("getMetaData", "getMetaData"), calls);
		}
	}

	@Test
	void changeNotesAndVersionChain() {
		Version version = new Version();
		// The first line of the change notes is the class name. The last line starts with the
		// current revision followed by " : ".
		String[] notes = version.fetchDefinition().split("\n");
		assertEquals("class com.fs.dev.post.Version", notes[0]);
		String last = notes[notes.length - 1];
		assertEquals("class com.fs.dev.post.Version=$Revision: " + last.substring(0, last.indexOf(" : ")) + " $\n", version.fetchVersion());
		String chain = new com.fs.dev.post.aps.TSOP002S().fetchVersion();
		String[] lines = chain.split("\n");
		// The version chain has seven lines: ProcessTemplate first, JPost sixth, and TSOP002S last
		// with a bare $Revision$.
		assertEquals(7, lines.length);
		assertTrue(lines[0].startsWith("class com.fs.dev.template.ProcessTemplate="));
		assertTrue(lines[5].startsWith("class com.fs.dev.post.JPost="));
		assertEquals("class com.fs.dev.post.aps.TSOP002S=$Revision$", lines[6]);
	}
}
