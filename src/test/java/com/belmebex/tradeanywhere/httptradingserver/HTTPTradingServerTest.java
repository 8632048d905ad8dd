/*
 * Starts one server child process before any test and stops it after all of them, then checks it
 * through the clients' own classes. The tests cover the admin-only diagnostics page, the
 * ticker-plant services, a TCP feed user that gets a UDP feed packet for a key it registered, and
 * a trading login whose order reaches the exchange queue and gets a reverse-queue message back.
 * Each session number a login opens goes into a shared list, and those sessions are deleted from
 * the trading database once the server has stopped.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereOrder;
import com.belmebex.msmq.Message;
import com.belmebex.msmq.Queue;
import com.belmebex.tradeanywhere.security.SecurityMap;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingapi.ResponseReceivedInterface;
import com.belmebex.tradeanywhere.tradingapi.TradingControl;
import com.belmebex.tradeanywhere.tradingapi.TradingInputStream;
import com.belmebex.tradeanywhere.tradingapi.TradingMessage;
import com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereLogin;
import com.belmebex.util.dataurl.DataURL;

/**
 * The server as shipped (conf/HTTPTradingServer.properties and NonSPC.properties, with free ports),
 * started in a child JVM, answered through the clients' own classes. Needs the database stand-in
 * (MariaDB with stubs/sql loaded).
 */
public class HTTPTradingServerTest {

	/**
	 * The child process shared by every test. It stays null only if startServer throws before
	 * assigning it, which stopServer checks.
	 */
	private static ServerProcess server;
	/**
	 * port is the server's TCP ListenPort, used for HTTP, feed and trading clients; receivePort is
	 * the UDP ReceivePort to which the test sends an exchange feed packet.
	 */
	private static int port, receivePort;
	/**
	 * The session numbers of successful logins, which stopServer deletes from ORERMS_V2 together
	 * with their orders, order log and trades; if the list is empty, nothing is deleted.
	 */
	private static final java.util.List<String> sessions = new java.util.Vector<String>();

	@BeforeClass
	public static void startServer() throws Exception {
		// Overrides the authenticator setting of the shipped properties; start writes the changed
		// settings before it launches the process.
		server = new ServerProcess("tradingserver")
				.set("FeedUserAuthenticationClassName", "com.belmebex.broadcast.authenticators.http.DBFeedUserAuthenticator").start();
		port = server.port();
		receivePort = server.receivePort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (server != null)
			server.stop();
		// Runs even when the server failed to start, so sessions recorded before a later failure
		// are still removed.
		ServerProcess.removeSessions("ORERMS_V2", sessions);
	}

	/**
	 * Fails the calling test, with the path as the message, if the request does not succeed; the
	 * 10000 ms timeout keeps a silent server from hanging the test.
	 */
	private static String get(String path) throws Exception {
		DataURL url = new DataURL("http://127.0.0.1:" + port + path, null);
		url.setTimeOut(10000);
		assertTrue(path, url.executeURL());
		return url.GetValues();
	}

	@Test
	public void diagnosticsStatusForTheAdmin() throws Exception {
		String page = get("/Diagnostics/Status?UserID=admin");
		// The status page is served to the admin user only, so the same request as user "other"
		// must make executeURL return false.
		assertTrue(page, page.contains("Feed Packets Received"));
		DataURL other = new DataURL("http://127.0.0.1:" + port + "/Diagnostics/Status?UserID=other", null);
		assertFalse(other.executeURL());
	}

	@Test
	public void servicesAnswerFromTheTickerPlantDatabase() throws Exception {
		assertTrue(get("/Services/TickerPlantServices.searchTicker?Exchange=NSE&SearchString=INF").contains("INFY"));
		// the security master, cached just after the start
		DataURL url = null;
		// Retries every 200 ms for up to 20 s, because the security info request only succeeds
		// once the server has cached the security master after its start.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			url = new DataURL("http://127.0.0.1:" + port
					+ "/Services/TickerPlantServices.getSecurityInfo?Exchange=NSE&Content=Security&UserID=u1", null);
			if (url.executeURL())
				break;
		}
		// The answer is a serialized object in text form; trim drops the whitespace around it
		// before TradingInputStream.getObject rebuilds the SecurityMap.
		SecurityMap nse = (SecurityMap) TradingInputStream.getObject(url.GetValues().trim());
		assertNotNull(nse.getScrip("INFY"));
	}

	@Test
	public void feedUserLogsInOverTcp() throws Exception {
		DataURL url = new DataURL("http://127.0.0.1:" + port
				+ "/Feeds/Connect?UserId=DEMO&Password=demo&ServiceLevel=*&Group=1&protocol=TCP&TCPCOMPRESSION=FALSE", null);
		url.setTimeOut(10000);
		assertTrue(url.executeURL());
		// readValuesAndKeepAlive keeps the socket open after the login reply, so the same
		// connection can carry the key command and then the streamed feed.
		assertTrue(url.readValuesAndKeepAlive().startsWith("306^Login Success"));
		// the user registers a key as FeedReceiver does; the exchange feed's packet for it reaches the user
		DataOutputStream command = new DataOutputStream(url.getSocket().getOutputStream());
		// A command is framed as a 4-byte big-endian length from writeInt followed by the bytes;
		// for "add^1^4.1!INFY^\n" the length is 16.
		byte[] add = "add^1^4.1!INFY^\n".getBytes();
		command.writeInt(add.length);
		command.write(add);
		// Leaves the server time to register the key before the feed packet for it is sent.
		Thread.sleep(500);
		byte[] packet = "*^*^*^4.1!INFY^1525.50^100^".getBytes();
		DatagramSocket feed = new DatagramSocket();
		feed.send(new DatagramPacket(packet, packet.length, InetAddress.getByName("127.0.0.1"), receivePort));
		feed.close();
		InputStream in = url.getInputStream();
		StringBuilder received = new StringBuilder();
		long end = System.currentTimeMillis() + 10000;
		// Reads one byte at a time until the price and quantity fields show up, the stream ends,
		// or 10 s have passed between reads.
		while (received.indexOf("1525.50^100^") == -1 && System.currentTimeMillis() < end) {
			int c = in.read();
			if (c == -1)
				break;
			received.append((char) c);
		}
		assertTrue(received.toString(), received.indexOf("1525.50^100^") != -1);
		url.disconnect();
	}

	@Test
	public void tradingSessionLogsInAndRoutesAnOrder() throws Exception {
		// The callbacks run on the client's threads and hand each response to the test thread
		// through this queue. Errors become a Response with code -1, so the error-code assertions
		// fail with the error text as their message.
		final BlockingQueue<Response> responses = new LinkedBlockingQueue<Response>();
		ResponseReceivedInterface receiver = new ResponseReceivedInterface() {
			public void onLogin(Response res) { responses.add(res); }
			public void onOrder(Response res) { responses.add(res); }
			public void onReport(Response res) { responses.add(res); }
			public void onTradeMessage(Response res) { responses.add(res); }
			public void onError(String msg, boolean isCritical) { responses.add(new Response(-1, msg, null)); }
			public void onTradingError(String msg) { responses.add(new Response(-1, msg, null)); }
		};
		TradingControl tc = new TradingControl();
		tc.setReceivedResponseInterface(receiver);
		// The connection string is caret-separated: transport, host, port, client code, then a
		// cipher name and a flag as TradingControl reads them.
		assertTrue(tc.initConnection("TCP^127.0.0.1^" + port + "^CL001^TripleDES^true", null));

		TradeAnywhereLogin login = new TradeAnywhereLogin();
		login.setUserId("CL001");
		login.setPassword("pass123");
		login.setTradePassword("1234");
		login.setAction("LOGIN");
		tc.executeOperation(login, TradingControl.LOGIN);
		Response res = responses.poll(20, TimeUnit.SECONDS);
		assertNotNull("login reply", res);
		assertEquals(res.getMessage(), 0, res.getErrorCode());
		TradeAnywhereLogin reply = (TradeAnywhereLogin) res.getObject();
		// Recorded at once, so stopServer removes the session even if a later assertion fails.
		sessions.add(reply.getSessionNo());
		assertEquals("CL001", reply.getClientCode());

		TradeAnywhereOrder order = new TradeAnywhereOrder();
		order.setSessionNo(reply.getSessionNo());
		order.setClientCode("CL001");
		order.setTradingAccount("CL001NSE");
		order.setPassword("1234");
		order.setExchange("NSE");
		order.setOrderPlacedBy("CL001");
		order.setScrip("INFYEQ");
		order.setBuySellIndicator("B");
		order.setQuantity(10);
		order.setPrice(1500);
		order.setMarket("RL");
		order.setOrderTerms("DAY");
		order.setDeliveryTerms("DEL");
		order.setCurrency("INR");
		order.productType = "DELIVERY";
		order.orderType = "NORMAL";
		tc.executeOperation(order, TradingControl.PLACEORDER);
		res = responses.poll(20, TimeUnit.SECONDS);
		assertNotNull("order reply", res);
		assertEquals(res.getMessage(), 0, res.getErrorCode());
		// Points the queue library in this JVM at the same directory the server got through
		// -Dmsmq.dir, so this process reads the queue the server wrote the order to.
		System.setProperty("msmq.dir", new File(server.dir(), "msmq").getPath());
		Message packet = new Queue("DIRECT=OS:.\\private$\\nse1").receive(null, 10000);
		assertTrue(packet.getMessage(), packet.getMessage().contains("INFYEQ"));

		// the exchange's answer comes back on the reverse queue to the user's session
		new Queue("DIRECT=OS:.\\revqueue1").send("ORE^*^CL001^" + order.getTranID() + "^NSE^21^1 12/12/2026~10:00:00~"
				+ "Order confirmed$Order confirmed", null);
		// The reverse-queue message carries the client code and the order's TranID; the server
		// sends it to the session, and it arrives as a TradingMessage whose display text is
		// checked.
		res = responses.poll(20, TimeUnit.SECONDS);
		assertNotNull("trade message", res);
		assertEquals("Order confirmed", ((TradingMessage) res.getObject()).getDisplayMessage());
	}
}
