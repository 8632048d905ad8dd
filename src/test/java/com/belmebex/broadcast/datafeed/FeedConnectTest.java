package com.belmebex.broadcast.datafeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The terminal's feed login (TCP through Feeds/Connect, as MPApplet.initFeedProcessor sets it up)
 * against the trading and feed server, started as a child JVM on free local ports with the
 * settings of conf/ and the seeded feed user DEMO.
 */
public class FeedConnectTest {

	private static Process server;

	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		File dir = Files.createTempDirectory("feedserver").toFile();
		File[] conf = new File("conf").listFiles();
		for (int i = 0; i < conf.length; i++) {
			if (conf[i].isFile())
				Files.copy(conf[i].toPath(), new File(dir, conf[i].getName()).toPath());
		}
		Properties p = new Properties();
		File settings = new File(dir, "HTTPTradingServer.properties");
		FileInputStream in = new FileInputStream(settings);
		p.load(in);
		in.close();
		port = freePort();
		p.setProperty("ListenPort", String.valueOf(port));
		p.setProperty("ReceivePort", String.valueOf(freePort()));
		p.setProperty("InternalBusPort", String.valueOf(freePort()));
		FileOutputStream out = new FileOutputStream(settings);
		p.store(out, null);
		out.close();
		String[] entries = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator);
		StringBuffer classPath = new StringBuffer();
		for (int i = 0; i < entries.length; i++)
			classPath.append(new File(entries[i]).getAbsolutePath()).append(File.pathSeparator);
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath.toString(),
				"com.belmebex.tradeanywhere.httptradingserver.HTTPTradingServer").directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "server.log")).start();
		for (int i = 0; i < 120; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				Thread.sleep(250);
			}
		}
		throw new IllegalStateException("server did not start, see " + dir + "/server.log");
	}

	@AfterClass
	public static void stopServer() {
		if (server != null)
			server.destroy();
	}

	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	private static String connect(String user, String password) throws Exception {
		final BlockingQueue<String> events = new ArrayBlockingQueue<String>(10);
		FeedReceiver feed = new FeedReceiver();
		feed.setURLAuthenticate(true);
		feed.setHTTPConnectOn();
		feed.setControlEventInterface(new ControlEventAdapter() {
			public void OnConnect(String response) {
				events.add("connected " + response);
			}

			public void OnError(String err) {
				events.add("error " + err);
			}
		});
		feed.serverIpAddress = "127.0.0.1";
		feed.serverPortNumber = port;
		feed.protocol = "TCP";
		feed.service = Long.MAX_VALUE;
		feed.group = "";
		feed.user = user;
		feed.password = password;
		assertTrue(feed.initializeConnection());
		feed.connect();
		String event = events.poll(40, TimeUnit.SECONDS);
		feed.disconnect();
		return event;
	}

	@Test
	public void feedUserLogsIn() throws Exception {
		assertEquals("connected Login Success$", connect("DEMO", "demo").substring(0, 24));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		assertTrue(connect("DEMO", "wrong").startsWith("error"));
	}
}
