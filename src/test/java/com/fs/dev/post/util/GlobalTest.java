package com.fs.dev.post.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.dev.post.ChildJvm;
import com.fs.dev.post.Db;
import com.fs.dev.post.interfaces.GlobalInitializeInterface;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** GlobalConstant, PostUtilities and the GlobalService RMI service. */
class GlobalTest {
	/** A loader of GLOBAL_CONSTANT_CLASS that adds its own log path. */
	public static class LogPathLoader implements GlobalInitializeInterface {
		public Map load(Connection conn, Map transientVar) {
			return Map.of("KN_LOG_PATH", "loaded/");
		}
	}

	@Test
	void globalConstantHoldsTheSettingsAndTheTccRow() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			GlobalConstant.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(List.of("0", "1", "-1", "10", "100", "1000"), List.of(printed.toString().trim().split("\\R")));
		GlobalConstant constant = GlobalConstant.getInstance();
		assertEquals(Db.value("select compename from tcc"), constant.KN_COMPANY_NAME);
		assertEquals(Db.value("select systemdate from tcc"), constant.KN_DATE.toString());
		assertEquals(Db.value("select brokflag from tcc"), constant.KN_BROKER_FLAG);
		assertEquals("logs/", constant.KN_LOG_PATH);
		assertEquals("org.mariadb.jdbc.Driver", constant.getConstant("GLOBAL_DRIVER"));
		try (Connection conn = Db.connect()) {
			assertEquals("MYSQL", PostUtilities.getDialect(conn));
		}
	}

	@Test
	void tccColumnsAreTypedByTheirSqlType() throws Exception {
		try (Connection conn = Db.connect(); Statement stm = conn.createStatement()) {
			stm.execute("create temporary table tcc (compename varchar(20), rate decimal(5,2), systemdate date, t time, ts datetime, n int, empty varchar(5))");
			stm.execute("insert into tcc values ('Name', 12.50, '2030-01-02', '10:11:12', '2030-01-02 10:11:12', 7, null)");
			Map loaded = new GlobalContext().load(conn, new HashMap());
			assertEquals("Name", loaded.get("compename"));
			assertEquals(new BigDecimal("12.50"), loaded.get("rate"));
			assertEquals(java.sql.Date.valueOf("2030-01-02"), loaded.get("systemdate"));
			assertInstanceOf(Time.class, loaded.get("t"));
			assertEquals(Timestamp.valueOf("2030-01-02 10:11:12"), loaded.get("ts"));
			assertEquals("7", loaded.get("n"));
			assertFalse(loaded.containsKey("empty"));
		}
	}

	@Test
	void remoteClosesTheConnectionItOpens() throws Exception {
		String count = "select count(*) from information_schema.processlist where user='post'";
		int before = Integer.parseInt(Db.value(count));
		GlobalContext context = new GlobalContext();
		for (int i = 0; i < 3; i++) context.remote(new HashMap());
		int after = Integer.parseInt(Db.value(count));
		for (int i = 0; i < 50 && after > before; i++) {
			Thread.sleep(100);
			after = Integer.parseInt(Db.value(count));
		}
		assertTrue(after <= before, before + " connections before, " + after + " after");
	}

	@Test
	void constantClassesJoinAndAnEntryThatIsNoClassIsSkipped() throws Exception {
		String classes = "no.such.Class,com.fs.dev.post.util.GlobalAdapter," + LogPathLoader.class.getName();
		String output = ChildJvm.run(ChildJvm.config("<GLOBAL_CONSTANT_CLASS>" + classes + "</GLOBAL_CONSTANT_CLASS>"), List.of(),
				PostUtilities.class.getName());
		assertTrue(output.contains("ClassNotFoundException: no.such.Class"), output);
		assertTrue(output.contains("KN_LOG_PATH : loaded/"), output);
	}

	@Test
	void constantsAreFetchedThroughTheRmiService() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		List<String> loopback = List.of("-Djava.rmi.server.hostname=localhost");
		ChildJvm service = ChildJvm.start(ChildJvm.config("<KN_LOG_PATH>remote-logs/</KN_LOG_PATH>", "KN_LOG_PATH"), loopback,
				GlobalService.class.getName(), "-p", String.valueOf(port), "-s", "constantservice");
		try {
			for (int i = 0; i < 100 && !service.output().contains("start a port"); i++) Thread.sleep(100);
			String address = "rmi://localhost:" + port + "/constantservice";
			for (String name : new String[] { "GLOBAL_CONSTANT_NAMING", "GLOBAL_CONSTANT_CONTEXT" }) {
				String client = ChildJvm.config("<" + name + ">" + address + "</" + name + ">", "GLOBAL_", "KN_LOG_PATH");
				String output = ChildJvm.run(client, loopback, PostUtilities.class.getName());
				assertTrue(output.contains("KN_LOG_PATH : remote-logs/"), name + ": " + output);
			}
		} finally {
			service.process.destroy();
		}
	}
}
