/*
 * Drives the feed client's login against a server that runs in a child JVM, both directly and
 * through a loopback relay that records the first request the client sends. It also drives it
 * against small fake servers that answer the login by hand, to check disconnect reporting and the
 * split reading of binary packets. Most tests wait for results through a BlockingQueue that
 * listener callbacks fill, polled with a timeout so a silent failure ends the test instead of
 * hanging it. The two windowed tests skip themselves when no display is present.
 */
package com.belmebex.broadcast.datafeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belmebex.mp2kmobile.LoginExe;
import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.ShowStatus;
import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;

/**
 * The terminal's feed login (TCP through Feeds/Connect, as MPApplet.initFeedProcessor sets it up; HTTP
 * through Feeds/Connect, Feeds/AddKey and Feeds/GetMessages) against the trading and feed server, started as a child JVM on free local ports with the
 * settings of conf/ and the seeded feed user DEMO; the last test starts the whole terminal with a
 * login URL (needs a display: xvfb-run).
 */
public class FeedConnectTest {

	/**
	 * The server is shared by all tests; it is started once before them and stopped once after
	 * them.
	 */
	private static ServerProcess server;

	/**
	 * The server's TCP port, read once at startup and used by connect, relay and get.
	 */
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ServerProcess("feedserver")
				.set("FeedUserAuthenticationClassName", "com.belmebex.broadcast.authenticators.http.DBFeedUserAuthenticator").start();
		port = server.port();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (server != null)
			server.stop();
	}

	/**
	 * Logs in with a fresh FeedReceiver and returns the first event of OnConnect or OnError as
	 * "connected ..." or "error ...". If neither arrives within 40 seconds it returns null. The
	 * feed is disconnected before returning whatever the outcome.
	 */
	private static String connect(int port, String user, String password) throws Exception {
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
		// Long.MAX_VALUE is used as the service value for every login this helper makes.
		feed.service = Long.MAX_VALUE;
		feed.group = "";
		feed.user = user;
		feed.password = password;
		// initializeConnection must succeed before connect is called; a false result fails the
		// test at once.
		assertTrue(feed.initializeConnection());
		feed.connect();
		String event = events.poll(40, TimeUnit.SECONDS);
		feed.disconnect();
		return event;
	}

	@Test
	public void feedUserLogsIn() throws Exception {
		// The first 24 characters are the 10 of "connected " plus the 14 of "Login Success$";
		// anything after them in the response is ignored.
		assertEquals("connected Login Success$", connect(port, "DEMO", "demo").substring(0, 24));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		assertTrue(connect(port, "DEMO", "wrong").startsWith("error"));
	}

	/** Passes one connection on to the server both ways; the first bytes that the client sends go to requests. */
	private static ServerSocket relay(final BlockingQueue<String> requests) throws Exception {
		// The relay binds to a free loopback port with a backlog of one, so it is meant for a
		// single client connection.
		final ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			// Try-with-resources closes both sockets once the server-to-client copy ends.
			try (Socket in = relay.accept(); Socket out = new Socket("127.0.0.1", port)) {
				byte[] request = new byte[4096];
				// Only the first read, at most 4096 bytes, is recorded; this is what the tests
				// inspect as the request.
				int n = in.getInputStream().read(request);
				requests.add(new String(request, 0, n));
				out.getOutputStream().write(request, 0, n);
				// A second thread copies client-to-server while this thread copies
				// server-to-client, so both directions flow at once. Errors on either side are
				// swallowed and end that copy.
				new Thread(() -> {
					try {
						in.getInputStream().transferTo(out.getOutputStream());
					} catch (Exception e) {
					}
				}).start();
				out.getInputStream().transferTo(in.getOutputStream());
			} catch (Exception e) {
			}
		}).start();
		return relay;
	}

	/** The feed login over HTTP, passed on to the server: the password is not in its request line, and the server takes the login */
	@Test
	public void feedLoginKeepsThePasswordOutOfTheRequestLine() throws Exception {
		BlockingQueue<String> requests = new ArrayBlockingQueue<String>(1);
		ServerSocket relay = relay(requests);
		assertEquals("connected Login Success$", connect(relay.getLocalPort(), "DEMO", "demo").substring(0, 24));
		relay.close();
		// Only the text before the first newline, the request line, is checked for "Password", so
		// a password carried in headers or the body does not fail the test.
		assertFalse(requests.poll(5, TimeUnit.SECONDS).split("\n")[0].contains("Password"));
	}

	/** A plain TCP feed whose server closes the connection after the login: the terminal is told of the disconnect. */
	@Test
	public void serverClosingTheFeedIsReported() throws Exception {
		// The fake server accepts one connection, reads the login, and answers with the success
		// string.
		final ServerSocket fake = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread server = new Thread(new Runnable() {
			public void run() {
				try (Socket s = fake.accept()) {
					s.setSoTimeout(2000);
					DataInputStream in = new DataInputStream(s.getInputStream());
					in.read(new byte[1024]);
					s.getOutputStream().write("MP2000-306^Login Success^".getBytes());
					// The next message is read as a four-byte length followed by that many bytes.
					// With the two-second read timeout, a message that never arrives also ends the
					// thread.
					in.readFully(new byte[in.readInt()]);
					// After this write the socket is closed by try-with-resources. The client then
					// sees the server end the feed, which must arrive as the second event, an
					// error.
					s.getOutputStream().write("<Socket is interactive>".getBytes());
				} catch (Exception e) {
				}
			}
		});
		server.start();
		final BlockingQueue<String> events = new ArrayBlockingQueue<String>(10);
		FeedReceiver feed = new FeedReceiver();
		feed.setControlEventInterface(new ControlEventAdapter() {
			public void OnConnect(String response) {
				events.add("connected");
			}

			public void OnError(String err) {
				events.add("error");
			}
		});
		feed.serverIpAddress = "127.0.0.1";
		feed.serverPortNumber = fake.getLocalPort();
		feed.protocol = "TCP";
		feed.group = "";
		feed.user = "DEMO";
		feed.password = "demo";
		try {
			assertTrue(feed.initializeConnection());
			feed.connect();
			assertEquals("connected", events.poll(20, TimeUnit.SECONDS));
			assertEquals("error", events.poll(20, TimeUnit.SECONDS));
		} finally {
			// The listener is cleared before disconnecting, so the teardown is detached from this
			// test's queue.
			feed.setControlEventInterface(null);
			feed.disconnect();
			fake.close();
		}
	}

	/**
	 * Sends an HTTP/1.0 request with no headers and reads until the server closes the connection.
	 * It returns the whole raw answer, status line and headers included.
	 */
	private static String get(String path) throws Exception {
		Socket s = new Socket("127.0.0.1", port);
		s.getOutputStream().write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes());
		InputStream in = s.getInputStream();
		String answer = new String(in.readAllBytes());
		s.close();
		return answer;
	}

	/** A binary packet that reaches the socket in two parts is read whole, and the packet after it too */
	@Test
	public void binaryPacketSplitOnTheWireIsReadWhole() throws Exception {
		final BlockingQueue<String> events = new ArrayBlockingQueue<String>(10);
		// The dynamic proxy records only connectSucceeded and binaryQuoteArrived. It returns null
		// for every call, which is enough as long as the callbacks it receives return void.
		DataArrived data = (DataArrived) Proxy.newProxyInstance(DataArrived.class.getClassLoader(), new Class[] { DataArrived.class },
				(proxy, method, args) -> {
					if (method.getName().equals("connectSucceeded"))
						events.add("connected");
					if (method.getName().equals("binaryQuoteArrived")) {
						ByteBuffer b = (ByteBuffer) args[0];
						// ISO-8859-1 maps each byte to one character, so the packet's remaining
						// bytes come out as the text ABCDEF or XY.
						events.add(new String(b.array(), b.position(), b.remaining(), "ISO-8859-1"));
					}
					return null;
				});
		ServerSocket fake = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		FeedReader reader = new FeedReader("127.0.0.1", fake.getLocalPort(), data, null);
		reader.setTCPOn();
		reader.setAuthenticationString("DEMO\n");
		reader.connect();
		try (Socket s = fake.accept()) {
			// The login the reader sends is read and discarded before the success reply is
			// written.
			s.getInputStream().read(new byte[1024]);
			s.getOutputStream().write("MP2000-306^Login Success^".getBytes());
			assertEquals("connected", events.poll(20, TimeUnit.SECONDS));
			// Reading of packets starts only after the login has been acknowledged.
			reader.start();
			// type, length 7, service 1 (quotes), then ABC; DEF half a second later; then a packet XY
			s.getOutputStream().write(new byte[] { FeedReader.BINARYPACKET, 0, 7, FeedReader.QUOTES, 'A', 'B', 'C' });
			Thread.sleep(500);
			// Length 7 counts the service byte plus ABCDEF, so the first write stopped three bytes
			// short. This write completes it and, in the same chunk, starts the next packet, whose
			// length 3 is the service byte plus XY.
			s.getOutputStream().write(new byte[] { 'D', 'E', 'F', FeedReader.BINARYPACKET, 0, 3, FeedReader.QUOTES, 'X', 'Y' });
			// The delivered buffer holds only the payload after the service byte, so the two
			// halves must be joined without it.
			assertEquals("ABCDEF", events.poll(5, TimeUnit.SECONDS));
			assertEquals("XY", events.poll(5, TimeUnit.SECONDS));
		} finally {
			reader.stop();
			reader.disconnect();
			fake.close();
		}
	}

	@Test
	public void feedUserGetsQuotesOverHttp() throws Exception {
		// A refused login is tried first, then a good one, on separate HTTP requests.
		assertTrue(get("/Feeds/Connect?UserID=DEMO&password=wrong&protocol=HTTP").contains("MP2000-309^Login Failed^"));
		assertTrue(get("/Feeds/Connect?UserID=DEMO&password=demo&protocol=HTTP").contains("306^Login Success"));
		get("/Feeds/AddKey?UserID=DEMO&Keys=1^4.1!INFY^");
		byte[] packet = "*^*^*^4.1!INFY^1525.50^100^".getBytes();
		DatagramSocket feed = new DatagramSocket();
		// The packet enters through the server's UDP receive port, the same way the exchange feed
		// reaches it.
		feed.send(new DatagramPacket(packet, packet.length, InetAddress.getByName("127.0.0.1"), server.receivePort()));
		feed.close();
		String messages = "";
		// Polls every 200 ms for up to 10 seconds and appends each answer, since the quote may
		// show up in any of the GetMessages replies.
		for (long end = System.currentTimeMillis() + 10000; !messages.contains("1525.50^100^") && System.currentTimeMillis() < end; Thread.sleep(200))
			messages += get("/Feeds/GetMessages?UserID=DEMO");
		assertTrue(messages, messages.contains("1525.50^100^"));
	}

	/** The login dialog's request, passed on to the server: the password is not in its request line, and the server takes the login */
	@Test
	public void loginKeepsThePasswordOutOfTheRequestLine() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		BlockingQueue<String> requests = new ArrayBlockingQueue<String>(1);
		ServerSocket relay = relay(requests);
		Frame owner = new Frame();
		// The login URL points at the relay, so the dialog's request can be inspected on its way
		// to the server.
		LoginExe login = new LoginExe(owner, "Login", false, "http://127.0.0.1:" + relay.getLocalPort()
				+ "/Services/com.belmebex.tradeanywhere.services.StreamerLogin", null, 1);
		List<Component> fields = new ArrayList<Component>();
		// The first text field found is taken as the user name and the second as the password, in
		// the order collect walks the dialog.
		collect(login, TextField.class, fields);
		((TextField) fields.get(0)).setText("DEMO");
		((TextField) fields.get(1)).setText("demo");
		List<Component> buttons = new ArrayList<Component>();
		collect(login, Button.class, buttons);
		Button ok = (Button) buttons.get(0);
		ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));
		relay.close();
		owner.dispose();
		// The login form's field is checked in lower case, unlike the feed login's "Password"
		// check earlier.
		assertFalse(requests.poll(5, TimeUnit.SECONDS).split("\n")[0].contains("password"));
		assertEquals("Successful", login.getResponse());
	}

	@Test
	public void terminalLogsInAndConnectsToTheFeed() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File ini = File.createTempFile("terminal", ".properties");
		ini.deleteOnExit();
		FileWriter w = new FileWriter(ini);
		// The settings point both the user feed port and the login URL at the test server, and set
		// HTTPCONNECT as the feed login does.
		w.write("CONFIGURATION=com.belmebex.tradeanywhereexe\nTRADING=false\nIMAGESBASE="
				+ new File("conf").getAbsolutePath().replace('\\', '/') + "\nUSERSERVERADDRESS=127.0.0.1\nUSERTCPPORT=" + port
				+ "\nUSERPROTOCOL=TCP\nHTTPCONNECT=true\nEXCHANGELIST=NSE^BSE\nLOGIN=http://127.0.0.1:" + port
				+ "/Services/com.belmebex.tradeanywhere.services.StreamerLogin\n");
		w.close();
		final String path = ini.getPath();
		Thread terminal = new Thread(new Runnable() {
			public void run() {
				MPApplet.main(new String[] { path });
			}
		});
		terminal.start();

		LoginExe login = null;
		// Looks for a showing LoginExe every 200 ms, for at most 100 tries, about 20 seconds.
		for (int i = 0; i < 100 && login == null; i++) {
			Thread.sleep(200);
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				if (windows[j] instanceof LoginExe && windows[j].isShowing())
					login = (LoginExe) windows[j];
			}
		}
		assertNotNull(login);
		List<Component> fields = new ArrayList<Component>();
		collect(login, TextField.class, fields);
		((TextField) fields.get(0)).setText("DEMO");
		((TextField) fields.get(1)).setText("demo");
		List<Component> buttons = new ArrayList<Component>();
		collect(login, Button.class, buttons);
		Button ok = (Button) buttons.get(0);
		ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));
		// Waits up to 60 seconds for the terminal's main method to return after the login is
		// submitted.
		terminal.join(60000);

		Frame main = null;
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			// The main window is taken to be a showing frame with a menu bar; if several match,
			// the last one found is used.
			if (frames[i].isShowing() && frames[i].getMenuBar() != null)
				main = frames[i];
		}
		List<Component> status = new ArrayList<Component>();
		collect(main, ShowStatus.class, status);
		// statusMsg is private, so it is read by reflection after setAccessible.
		Field msg = ShowStatus.class.getDeclaredField("statusMsg");
		msg.setAccessible(true);
		String text = null;
		// Polls the status text of the first ShowStatus for about 20 seconds until it starts with
		// "Connected".
		for (int i = 0; i < 100 && (text == null || !text.startsWith("Connected")); i++) {
			Thread.sleep(200);
			text = (String) msg.get(status.get(0));
		}
		assertEquals("Connected To Ticker Plant .....", text);
		main.dispose();
	}

	/**
	 * Walks the component tree depth first and adds every component of the given type, parents
	 * before their children.
	 */
	private static void collect(Container c, Class type, List<Component> found) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]))
				found.add(children[i]);
			if (children[i] instanceof Container)
				collect((Container) children[i], type, found);
		}
	}
}
