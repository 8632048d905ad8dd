package com.belmebex.tradeanywhere.httptradingserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Properties;

/**
 * The trading and feed server for the tests, as a child JVM: a temp directory holding the files of
 * conf/ (its working directory), HTTPTradingServer.properties there on free local ports (ListenPort
 * TCP, ReceivePort and InternalBusPort UDP), scrip lists in dir/scrips and the MSMQ stand-in's queues
 * in dir/msmq; the server's output goes to dir/server.log. Stopped, it takes the feed users' server map
 * rows that it wrote out of the ticker-plant database again.
 */
public class ServerProcess {

	private final File dir;
	private final Properties settings = new Properties();
	private final int port, receivePort;
	private Process process;
	private Timestamp started;

	public ServerProcess(String name) throws IOException {
		dir = Files.createTempDirectory(name).toFile();
		// Only plain files of conf/ are copied; subdirectories are not. conf is resolved against
		// the test's working directory.
		File[] conf = new File("conf").listFiles();
		for (int i = 0; i < conf.length; i++)
			if (conf[i].isFile())
				Files.copy(conf[i].toPath(), new File(dir, conf[i].getName()).toPath());
		FileInputStream in = new FileInputStream(new File(dir, "HTTPTradingServer.properties"));
		settings.load(in);
		in.close();
		// The ports are free only when probed and are released again before the server binds them.
		port = freePort();
		receivePort = freeUdpPort();
		set("ListenPort", String.valueOf(port));
		set("ReceivePort", String.valueOf(receivePort));
		set("InternalBusPort", String.valueOf(freeUdpPort()));
		set("ScripListPath", new File(dir, "scrips").getPath());
	}

	/** Overrides a setting of HTTPTradingServer.properties (before start); null removes it. */
	public ServerProcess set(String key, String value) {
		// A removed key is left out of the file that start() writes.
		if (value == null)
			settings.remove(key);
		else
			settings.setProperty(key, value);
		return this;
	}

	/** Writes the settings, starts the server and waits until it listens on port(). */
	public ServerProcess start() throws Exception {
		// Properties.store rewrites the whole file, so the comments of the shipped copy are lost.
		FileOutputStream out = new FileOutputStream(new File(dir, "HTTPTradingServer.properties"));
		settings.store(out, null);
		out.close();
		// The start time is taken from the database clock, so stop() compares LoginTime against
		// the same clock.
		Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/TICKERPLANTDATABASE", "root", "");
		ResultSet now = db.createStatement().executeQuery("select now()");
		now.next();
		started = now.getTimestamp(1);
		db.close();
		// the test's class path with absolute entries, for a JVM that runs in another directory
		StringBuilder classPath = new StringBuilder();
		// Surefire's test class path is used when set; otherwise java.class.path.
		for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator))
			classPath.append(classPath.length() == 0 ? "" : File.pathSeparator).append(entry.endsWith("*")
					? new File(entry.substring(0, entry.length() - 1)).getAbsolutePath() + File.separator + "*"
					: new File(entry).getAbsolutePath());
		// The working directory is dir, so relative paths in the copied settings resolve there.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dmsmq.dir=" + new File(dir, "msmq"), "-cp",
				classPath.toString(), HTTPTradingServer.class.getName()).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "server.log")).start();
		// Polls every 200 ms for up to 30 s. If the process exits, it fails at once with
		// server.log.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				new Socket("127.0.0.1", port).close();
				return this;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end || !process.isAlive())
					throw new AssertionError("server did not start: " + new String(Files.readAllBytes(new File(dir, "server.log").toPath())));
				Thread.sleep(200);
			}
		}
	}

	public void stop() throws Exception {
		if (process != null)
			process.destroyForcibly().waitFor();
		// started stays null when start() failed before reading the clock. Rows written since then
		// by any process are deleted too.
		if (started != null) {
			Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/TICKERPLANTDATABASE", "root", "");
			PreparedStatement st = db.prepareStatement("delete from ClientFeedServerMap where LoginTime >= ?");
			st.setTimestamp(1, started);
			st.executeUpdate();
			db.close();
		}
	}

	/** Removes the trading sessions that a test opened from the trading database, with their orders, order log and trades. */
	public static void removeSessions(String database, Collection<String> sessions) throws SQLException {
		Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + database, "root", "");
		// Trades and the order log go first: their subqueries find the TranIDs through OREOrders,
		// which would match nothing once the orders were deleted.
		String[] statements = { "delete from ORETrades where TranID in (select TranID from OREOrders where SessionNo = ?)",
				"delete from OREOrderLog where TranID in (select TranID from OREOrders where SessionNo = ?)",
				"delete from OREOrders where SessionNo = ?", "delete from GlobalDealerActiveClientMap where sessionnumber = ?",
				"delete from ORESessions where SessionNo = ?" };
		for (String statement : statements) {
			PreparedStatement st = db.prepareStatement(statement);
			for (String session : sessions) {
				st.setString(1, session);
				st.executeUpdate();
			}
		}
		db.close();
	}

	public int port() {
		return port;
	}

	public int receivePort() {
		return receivePort;
	}

	public File dir() {
		return dir;
	}

	/**
	 * Port 0 lets the system choose a free port.
	 */
	public static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	public static int freeUdpPort() throws IOException {
		DatagramSocket s = new DatagramSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}
}
