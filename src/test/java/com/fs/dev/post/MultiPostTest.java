/*
 * Runs JMultiPost over the logs table in every thread mode, and with a feeder that drains jlogs in
 * a child JVM. It then checks ProcessThread's queue and stop signal, the retrying of failed items,
 * the slot a key is routed to, and how post data is ordered and deduplicated. Rows are compared as
 * sorted text because threads insert in no fixed order.
 */
package com.fs.dev.post;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.dev.post.aps.LogsContent;
import com.fs.dev.post.aps.TSOF003;
import com.fs.dev.post.aps.TSOP003;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** JMultiPost with TSOP003, the TSOF003 feeder, ProcessThread and re-entrance. */
class MultiPostTest {
	/**
	 * Sorting by the joined text makes the result independent of the order in which the threads
	 * wrote.
	 */
	static final String ROWS = "select concat(user,' ',pid,' ',action) from logs order by 1";

	@Test
	void tsop003InsertsEachItemOnceInEveryMode() throws Exception {
		List<String> expected = null;
		// Each mode must give exactly the rows of the first, single-threaded run. A mode string is
		// split on spaces into separate options.
		for (String mode : new String[] { "", "-tc 3", "-tc 3 -robin", "-tc 3 -fetch", "-tc 3 -exec false", "-tc 2 -fetch -exec false" }) {
			Db.update("delete from logs");
			List<String> args = new ArrayList<>(List.of("-ms", "REFDB", "-c", "1"));
			if (!mode.isEmpty()) args.addAll(List.of(mode.split(" ")));
			TSOP003.main(args.toArray(new String[0]));
			List<String> rows = Db.column(ROWS);
			assertEquals(11, rows.size(), mode);
			if (expected == null) expected = rows;
			assertEquals(expected, rows, mode);
		}
		// Eleven distinct rows means no item was inserted twice.
		assertEquals(11, new java.util.HashSet<>(expected).size());
	}

	@Test
	void feederHandsOnJlogsRowsUntilMaxFeed() throws Exception {
		String config = ChildJvm.config("");
		for (String[] run : new String[][] { { TSOF003.class.getName() },
				{ JMultiPost.class.getName(), "-cls", TSOP003.class.getName(), "-feed", TSOF003.class.getName(), "-tc", "2" } }) {
			Db.update("delete from logs");
			Db.update("delete from jlogs");
			Db.update("insert into jlogs values('u1','p1','a1'),('u2','p2','a2')");
			// The first element is the main class. The rest are its own options, followed by the
			// shared ones.
			List<String> args = new ArrayList<>(List.of(run).subList(1, run.length));
			args.addAll(List.of("-ms", "REFDB", "-c", "1", "-af", "-int", "300"));
			// max.feed=6 bounds the feeder's rounds so the child ends on its own. The row added
			// after one second must still be picked up by a later round.
			ChildJvm child = ChildJvm.start(config, List.of("-Dmax.feed=6"), run[0], args.toArray(new String[0]));
			Thread.sleep(1000);
			Db.update("insert into jlogs values('u3','p3','a3')");
			assertTrue(child.process.waitFor(60, TimeUnit.SECONDS), child.output());
			assertEquals(List.of("u1 p1 a1", "u2 p2 a2", "u3 p3 a3"), Db.column(ROWS), child.output());
			// Every row handed on is removed from jlogs.
			assertEquals("0", Db.value("select count(*) from jlogs"));
		}
		Db.update("delete from logs");
		Db.update("insert into jlogs values('u4','p4','a4')");
		// With max.feed=0 the program stops at once and leaves the waiting row in jlogs.
		ChildJvm.run(config, List.of("-Dmax.feed=0"), TSOF003.class.getName(), "-ms", "REFDB", "-c", "1", "-af");
		assertEquals("0", Db.value("select count(*) from logs"));
		assertEquals("1", Db.value("select count(*) from jlogs"), "the stopping round reads nothing");
	}

	@Test
	void processThreadNotifiesEachItemInOrderUntilTheStopSignal() throws Exception {
		ProcessThread thread = new ProcessThread(new JMultiPost(), new TSOP003(), 0, null);
		List<String> seen = Collections.synchronizedList(new ArrayList<>());
		thread.addPostListener(event -> seen.add(event.getDataInterface().getKeyable()));
		thread.start();
		// Items queued after the stop signal are never posted, so "c" is not seen.
		for (String key : new String[] { "a", "b", ProcessThread.STOP_SIGNAL, "c" }) thread.add(new PostDataAdapter(key));
		thread.join(10000);
		assertTrue(thread.isFinished());
		assertEquals(List.of("a", "b"), seen);

		ProcessThread failing = new ProcessThread(new JMultiPost(), new TSOP003(), 1, null);
		failing.addPostListener(event -> {
			// An exception from a listener ends the thread with its cause set, and "y" after it is
			// never reached. The list seen is shared, so the "b" in it comes from the first
			// thread.
			if ("b".equals(event.getDataInterface().getKeyable())) throw new Exception("listener failed");
			seen.add(event.getDataInterface().getKeyable());
		});
		failing.start();
		for (String key : new String[] { "x", "b", "y" }) failing.add(new PostDataAdapter(key));
		failing.join(10000);
		assertTrue(failing.isFinished() && failing.isCaused());
		assertEquals(List.of("a", "b", "x"), seen);
	}

	/** A TSOP003 that fails on the items of user "bad", counting its tries. */
	public static class FailingPost extends TSOP003 {
		static final AtomicInteger tries = new AtomicInteger();

		public String post(Connection priv, Connection center, Connection global, Map transientVar) throws Exception {
			// The items of this call arrive in transientVar under the processor's class name.
			for (Object item : (Collection) transientVar.get(getClass().getName())) {
				if ("bad".equals(((LogsContent) item).getUser())) {
					tries.incrementAndGet();
					throw new Exception("bad item");
				}
			}
			return super.post(priv, center, global, transientVar);
		}
	}

	static int run(boolean reentrance) throws Throwable {
		Db.update("delete from logs");
		FailingPost.tries.set(0);
		// Each thread gets a fresh FailingPost through getProcessor.
		JMultiPost post = new JMultiPost() {
			public PostTemplate getProcessor() {
				return new FailingPost();
			}
		};
		for (String user : new String[] { "bad", "u1", "u2" }) post.addPostData(new LogsContent(user, "p", "a"));
		post.setValidateRunning(false);
		post.setConnectionPool(false);
		// The assertions below rely on the two round-robin threads putting "bad" and "u2" on the
		// same thread and "u1" on the other.
		post.mainpost(new String[] { "-ms", "REFDB", "-c", "1", "-tc", "2", "-robin", "-re", String.valueOf(reentrance) });
		return FailingPost.tries.get();
	}

	@Test
	void reentranceRetriesAFailedItemThreeTimesOrStops() throws Throwable {
		// With re-entrance on, the failed item is tried four times in all and the good items are
		// all posted. With it off, the single failure stops its thread before u2.
		assertEquals(4, run(true));
		assertEquals(List.of("u1 p a", "u2 p a"), Db.column(ROWS));
		assertEquals(1, run(false));
		assertEquals(List.of("u1 p a"), Db.column(ROWS), "the thread of the failed item stops before u2");
	}

	@Test
	void divideKeyCodesAndRouting() {
		DivideKeyAdapter divider = new DivideKeyAdapter();
		// The codes are -1 for no data, -2 for no slots and -3 for a null key. Items of the same
		// user go to the same slot whatever their other fields.
		assertEquals(-1, divider.divideKey(null, 3));
		assertEquals(-2, divider.divideKey(new PostDataAdapter("a"), 0));
		assertEquals(-3, divider.divideKey(new PostDataAdapter((String) null), 3));
		assertEquals(divider.divideKey(new LogsContent("tas", "1", "a"), 3), divider.divideKey(new LogsContent("tas", "2", "b"), 3));
		assertEquals(Math.abs("tas".hashCode()) % 3, divider.divideKey(new PostDataAdapter("tas"), 3));
		// Math.abs leaves Integer.MIN_VALUE negative, and MIN_VALUE % 3 is -2. This key therefore
		// checks that the slot still lands in 0..2, here 2.
		assertEquals(Integer.MIN_VALUE, "polygenelubricants".hashCode());
		assertEquals(2, divider.divideKey(new PostDataAdapter("polygenelubricants"), 3), "no negative slot");
	}

	@Test
	void postDataOrderingEqualityAndQueueing() {
		PostDataAdapter none = new PostDataAdapter((String) null), a = new PostDataAdapter("a"), b = new PostDataAdapter("b");
		// A null key equals another null key and sorts before any text key.
		assertEquals(0, none.compareTo(new PostDataAdapter((String) null)));
		assertTrue(none.compareTo(a) < 0 && a.compareTo(none) > 0 && a.compareTo(b) < 0);
		assertTrue(none.equals(new PostDataAdapter((String) null)) && a.equals(new PostDataAdapter("a")));
		assertFalse(none.equals(a) || a.equals(none) || a.equals(b));

		JMultiPost post = new JMultiPost();
		post.addPostData(a);
		post.addPostData(new PostDataAdapter("a"));
		post.addPostData(b);
		// addPostData drops an item whose key is already queued.
		assertEquals(2, post.getDataChunk().size());
		assertEquals(a, post.fetchPostData());
		post.addPostData(new PostDataAdapter("a"));
		// fetchPostData takes the first item off the queue, so the same key can be added again
		// afterwards.
		assertEquals(2, post.getDataChunk().size());
	}
}
