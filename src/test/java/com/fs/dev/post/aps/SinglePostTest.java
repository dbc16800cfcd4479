package com.fs.dev.post.aps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fs.dev.post.Db;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/** The single-transaction sample programs, run as their mains run them. */
class SinglePostTest {
	@Test
	void tsop001sSetsSystemDateToToday() throws Throwable {
		Db.update("update tcomp set systemdate='2000-01-01'");
		TSOP001S post = new TSOP001S();
		post.setValidateRunning(false);
		post.setConnectionPool(false);
		post.mainpost(new String[] { "-c", "1" });
		assertEquals(LocalDate.now().toString(), Db.value("select systemdate from tcomp"));
	}
}
