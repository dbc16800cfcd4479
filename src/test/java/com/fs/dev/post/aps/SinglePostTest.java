/*
 * Runs the sample programs through JPost.mainpost in this JVM and reads tcomp and tson afterwards.
 * It turns on the system properties the programs check, to make them abort or fail. With -c 1 a
 * successful run keeps its changes, while an abort or a failure keeps none; -c 0 keeps none
 * either.
 */
package com.fs.dev.post.aps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.bean.AbandonException;
import com.fs.dev.post.ChildJvm;
import com.fs.dev.post.Db;
import com.fs.dev.post.JPost;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The single-transaction sample programs, run as their mains run them. */
public class SinglePostTest {
	/** Runs the program as its main does (an option -run turns the journal on again); the error it ended with, or null. */
	public static Throwable mainpost(JPost post, String... args) {
		// The helper turns off the running check and the connection pool before every run.
		post.setValidateRunning(false);
		post.setConnectionPool(false);
		try {
			post.mainpost(args);
			return null;
		} catch (Throwable ex) {
			return ex;
		}
	}

	static int tson() throws Exception {
		return Integer.parseInt(Db.value("select count(*) from tson"));
	}

	@AfterEach
	void clearProperties() {
		// The sample programs read these properties to abort or fail. Clearing them keeps one
		// test's switch from reaching the next.
		for (String name : new String[] { "test.abort", "test.error", "post.abort", "post.error" }) System.clearProperty(name);
	}

	@Test
	void tsop001sSetsSystemDateToToday() throws Throwable {
		Db.update("update tcomp set systemdate='2000-01-01'");
		assertNull(mainpost(new TSOP001S(), "-c", "1"));
		assertEquals(LocalDate.now().toString(), Db.value("select systemdate from tcomp"));
	}

	@Test
	void jpostRunsEachSubPostOnOneConnectionAndCommitsOrRollsBack() throws Exception {
		String[] classes = { "-cls", TSOP004S1.class.getName(), "-cls", TSOP004S2.class.getName(), "-ms", "REFDB", "-c" };
		int before = tson();
		// The two sub-posts each add one tson row.
		assertNull(mainpost(new JPost(), append(classes, "1")));
		assertEquals(before + 2, tson());
		// -c 0 rolls both inserts back, so the count stays the same.
		assertNull(mainpost(new JPost(), append(classes, "0")));
		assertEquals(before + 2, tson());
	}

	@Test
	void tsop002sSetsTomorrowAndYesterdayAndAbortKeepsNothing() throws Exception {
		Db.update("update tcomp set tomorrow=null, yesterday=null");
		System.setProperty("test.abort", "");
		// test.abort makes TSOP002S abandon, and the date columns stay null.
		assertInstanceOf(AbandonException.class, mainpost(new TSOP002S(), "-c", "1"));
		assertNull(Db.value("select tomorrow from tcomp"));
		System.clearProperty("test.abort");
		assertNull(mainpost(new TSOP002S(), "-c", "1"));
		assertEquals(LocalDate.now().plusDays(1).toString(), Db.value("select tomorrow from tcomp"));
		assertEquals(LocalDate.now().minusDays(1).toString(), Db.value("select yesterday from tcomp"));
	}

	@Test
	void tsop004RunsBothSubPostsInOneTransaction() throws Exception {
		int before = tson();
		assertNull(mainpost(new TSOP004(), "-c", "1"));
		assertEquals(before + 2, tson());
		System.setProperty("test.error", "");
		// A failure or an abort undoes both sub-posts, so the count afterwards is still the one
		// from the good run.
		assertEquals("Post Error", mainpost(new TSOP004(), "-c", "1").getMessage());
		System.clearProperty("test.error");
		System.setProperty("test.abort", "");
		assertInstanceOf(AbandonException.class, mainpost(new TSOP004(), "-c", "1"));
		assertEquals(before + 2, tson());
	}

	@Test
	void tsop004SubPostsRunAlone() throws Exception {
		int before = tson();
		assertNull(mainpost(new TSOP004S1(), "-c", "1"));
		assertNull(mainpost(new TSOP004S2(), "-c", "1"));
		// post.error makes TSOP004S2 fail with "Post Error" when run alone, and its row is not
		// kept.
		System.setProperty("post.error", "");
		assertEquals("Post Error", mainpost(new TSOP004S2(), "-c", "1").getMessage());
		assertEquals(before + 2, tson());
	}

	@Test
	void aFailedPostExitsWithStatusOne() throws Exception {
		// The flag is set without a value on the child's command line. The failing post makes the
		// child JVM exit with status 1.
		ChildJvm child = ChildJvm.start(ChildJvm.config(""), List.of("-Dpost.error"), JPost.class.getName(),
				"-cls", TSOP004S2.class.getName(), "-ms", "REFDB", "-c", "1");
		assertTrue(child.process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(1, child.process.exitValue(), child.output());
	}

	/**
	 * Copies the options and adds one value at the end, leaving the given array unchanged.
	 */
	static String[] append(String[] args, String last) {
		String[] all = java.util.Arrays.copyOf(args, args.length + 1);
		all[args.length] = last;
		return all;
	}
}
