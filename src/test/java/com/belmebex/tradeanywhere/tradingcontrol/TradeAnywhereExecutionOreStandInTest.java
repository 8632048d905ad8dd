/*
 * Starts the trading server as a child JVM with the orestandin settings and a GatewayStandIn
 * serving the nse1 queue. It then acts as a trading client for CL002 through TradingControl:
 * logging in, changing the password, placing, modifying and cancelling orders, and reading paged
 * reports. Answers arrive on the callbacks that connect installs, which put them on blocking
 * queues. reply and message take from those queues with a 20-second limit, so a missing answer
 * fails the test instead of hanging it. Each session number opened by login is collected and
 * removed from ORERMS_V2 after the class. The last test builds a TradeAnywhereExecution in this
 * JVM and does not touch the server.
 */
package com.belmebex.tradeanywhere.tradingcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereOrder;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereReport;
import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingapi.ResponseReceivedInterface;
import com.belmebex.tradeanywhere.tradingapi.TradingControl;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;

import exchange.GatewayStandIn;

/**
 * Trading jobs of the tradeanywhere execution through the server as shipped (child JVM, free ports)
 * on the ORE database stand-in (stubs/sql/ore_*.sql loaded), with the exchange gateway stand-in
 * answering the forward queues. Uses the seeded client CL002 (login CL002, NSE).
 */
public class TradeAnywhereExecutionOreStandInTest {

	private static ServerProcess server;
	private static int port;
	private static GatewayStandIn gateway;
	/**
	 * Static and synchronized, so session numbers from every test instance survive until the class
	 * teardown removes them.
	 */
	private static final List<String> sessions = new java.util.Vector<String>();

	/**
	 * Held per instance: JUnit 4 makes a new object for each test, so answers left over from one
	 * test never reach the next.
	 */
	private final BlockingQueue<Response> replies = new LinkedBlockingQueue<Response>();
	/**
	 * Texts from onError, shown in reply's failure message when no answer comes.
	 */
	private final List<String> errors = new java.util.Vector<String>();
	private final BlockingQueue<TradeAnywhereTradingMessage> messages = new LinkedBlockingQueue<TradeAnywhereTradingMessage>();

	@BeforeClass
	public static void startServerAndExchange() throws Exception {
		// the seeded password of CL002, whatever an earlier run left
		java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/ORERMS_V2", "root", "");
		// FailedAttempts and Locked are reset along with the password, so refused logins from
		// earlier runs cannot leave the account locked.
		db.createStatement().executeUpdate("update OREClientMaster set Password = ore_hash(LoginName, 'pass456'), FailedAttempts = 0, "
				+ "Locked = 0 where LoginName = 'CL002'");
		db.close();
		server = new ServerProcess("orestandin");
		// Set before the gateway is created, pointing at the msmq folder inside the server's own
		// directory.
		System.setProperty("msmq.dir", new File(server.dir(), "msmq").getPath());
		// The server takes a free port, and connect builds every connection string from it.
		port = server.start().port();
		// The gateway is given the one queue name nse1, which covers the NSE orders placed here.
		gateway = new GatewayStandIn("jdbc:mariadb://127.0.0.1:3306/ORERMS_V2", "root", "", new String[] { "nse1" });
		gateway.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Each stop is guarded because setup may have failed before creating it; sessions are
		// removed even then.
		if (gateway != null)
			gateway.stop();
		if (server != null)
			server.stop();
		ServerProcess.removeSessions("ORERMS_V2", sessions);
	}

	private TradingControl connect(String user) {
		TradingControl tc = new TradingControl();
		// Login, order and report answers share one queue, so a test must read them in the order
		// its requests go out.
		tc.setReceivedResponseInterface(new ResponseReceivedInterface() {
			public void onLogin(Response res) { replies.add(res); }
			public void onOrder(Response res) { replies.add(res); }
			public void onReport(Response res) { replies.add(res); }
			// Trade messages go to their own queue, so reply never sees them and message never
			// sees order answers.
			public void onTradeMessage(Response res) { messages.add((TradeAnywhereTradingMessage) res.getObject()); }
			public void onError(String msg, boolean isCritical) { errors.add(msg); } // the session's socket closing
			// A trading error becomes a Response with code -1, so a test's assertion of code 0
			// fails and shows the server's message.
			public void onTradingError(String msg) { replies.add(new Response(-1, msg, null)); }
		});
		// Connection string fields are '^'-separated: transport, host, port, user, TripleDES and a
		// final true. assertTrue fails at once if connecting fails.
		assertTrue(tc.initConnection("TCP^127.0.0.1^" + port + "^" + user + "^TripleDES^true", null));
		return tc;
	}

	private Response reply() throws InterruptedException {
		// Waits up to 20 seconds; a null result fails with the errors collected so far.
		Response res = replies.poll(20, TimeUnit.SECONDS);
		assertNotNull("no reply " + errors, res);
		return res;
	}

	private String message() throws InterruptedException {
		TradeAnywhereTradingMessage m = messages.poll(20, TimeUnit.SECONDS);
		assertNotNull("no trade message", m);
		// Formats the message type followed by the display text, e.g. '21 Order 123 confirmed',
		// which is the form the tests compare.
		return m.getTypeOfMessage() + " " + m.getDisplayMessage();
	}

	private TradeAnywhereLogin login(TradingControl tc, String user, String password) throws InterruptedException {
		TradeAnywhereLogin login = new TradeAnywhereLogin();
		login.setUserId(user);
		login.setPassword(password);
		login.setAction("LOGIN");
		tc.executeOperation(login, TradingControl.LOGIN);
		Response res = reply();
		assertEquals(res.getMessage(), 0, res.getErrorCode());
		// The session is recorded before it is returned, so teardown removes it even if a later
		// assertion fails.
		sessions.add(((TradeAnywhereLogin) res.getObject()).getSessionNo());
		return (TradeAnywhereLogin) res.getObject();
	}

	private Response changePassword(TradingControl tc, TradeAnywhereLogin session, String oldPassword, String newPassword)
			throws InterruptedException {
		// A password change reuses the session's login object and the LOGIN operation with another
		// action. The new password is proved by logging in afresh.
		session.setAction("ChangePassword");
		session.setPassword(oldPassword);
		session.setNewPassword(newPassword);
		tc.executeOperation(session, TradingControl.LOGIN);
		return reply();
	}

	private TradeAnywhereOrder order(TradeAnywhereLogin session, int quantity, double price, String market) {
		TradeAnywhereOrder order = new TradeAnywhereOrder();
		order.setSessionNo(session.getSessionNo());
		order.setClientCode("CL002");
		order.setOrderPlacedBy("CL002");
		order.setTradingAccount("CL002NSE");
		order.setExchange("NSE");
		order.setScrip("INFYEQ");
		order.setBuySellIndicator("B");
		order.setQuantity(quantity);
		order.setPrice(price);
		// The market value is passed as given. The tests send "0" with a price for the order named
		// limit, and "1" with price 0 for the traded one.
		order.setMarket(market);
		order.setOrderTerms("DAY");
		order.setMarketSegment("RL");
		order.setCurrency("INR");
		order.productType = "MARGIN";
		order.orderType = "NORMAL";
		return order;
	}

	private TradeAnywhereOrder send(TradingControl tc, TradeAnywhereOrder order, int operation) throws InterruptedException {
		tc.executeOperation(order, operation);
		Response res = reply();
		// The server echoes the order back; its TranID identifies it in later messages and
		// reports.
		assertEquals(res.getMessage(), 0, res.getErrorCode());
		return (TradeAnywhereOrder) res.getObject();
	}

	/** All rows of a report (its pages come one reply each), as column name to value. */
	private List<Map<String, String>> report(TradingControl tc, TradeAnywhereLogin session, String name) throws InterruptedException {
		// Reports arrive in pages, one reply each. Each page's rows become maps from column name
		// to value, and the loop ends at the page marked download complete. An error answer or a
		// non-Report object fails the test, and a page that never comes fails through reply's
		// timeout.
		TradeAnywhereReport report = new TradeAnywhereReport();
		report.setReportName(name);
		report.setReportType(3);
		report.sessionNo = session.getSessionNo();
		report.requestedBy = "CL002";
		report.clientCode = "CL002";
		report.tradingAccount = report.exchange = report.group = report.scrip = "ALL";
		report.period = "Day";
		tc.executeOperation(report, TradingControl.GETREPORT);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		while (true) {
			Response res = reply();
			assertTrue(name + ": " + res.getMessage(), res.getErrorCode() == 0 && res.getObject() instanceof Report);
			Report page = (Report) res.getObject();
			for (int r = 0; r < page.getNumberOfRows(); r++) {
				Map<String, String> row = new HashMap<String, String>();
				for (int c = 0; c < page.getNumberOfColumns(); c++)
					row.put(page.getColumnName(c), page.getValue(r, c));
				rows.add(row);
			}
			if (page.isDownloadComplete())
				return rows;
		}
	}

	/**
	 * Returns the first row whose column equals the value. A row lacking the column never matches,
	 * since equals on null is false.
	 */
	private static Map<String, String> row(List<Map<String, String>> rows, String column, String value) {
		for (Map<String, String> row : rows)
			if (value.equals(row.get(column)))
				return row;
		throw new AssertionError("no row with " + column + " " + value + " in " + rows);
	}

	@Test
	public void wrongPasswordIsRefusedAndThePasswordCanBeChanged() throws Exception {
		TradingControl refused = connect("CL002");
		TradeAnywhereLogin wrong = new TradeAnywhereLogin();
		wrong.setUserId("CL002");
		wrong.setPassword("not-it");
		wrong.setAction("LOGIN");
		refused.executeOperation(wrong, TradingControl.LOGIN);
		Response res = reply();
		// A wrong password is answered with code 1001 and the message below.
		assertEquals(1001, res.getErrorCode());
		assertEquals("Invalid Login Name or Password.", res.getMessage());
		refused.disconnect();

		// one trading connection of a user at a time
		TradingControl tc = connect("CL002");
		TradeAnywhereLogin session = login(tc, "CL002", "pass456");
		assertEquals("CL002", session.getClientCode());
		// The password is changed here and changed back below, so the class ends with the seeded
		// password that the next setup also restores.
		res = changePassword(tc, session, "pass456", "newpass9");
		assertEquals(res.getMessage(), 0, res.getErrorCode());
		tc.disconnect();

		tc = connect("CL002");
		session = login(tc, "CL002", "newpass9");
		assertEquals(0, changePassword(tc, session, "newpass9", "pass456").getErrorCode());
		tc.disconnect();
	}

	@Test
	public void ordersGoThroughTheExchangeAndShowInTheReports() throws Exception {
		TradingControl tc = connect("CL002");
		TradeAnywhereLogin session = login(tc, "CL002", "pass456");

		TradeAnywhereOrder limit = send(tc, order(session, 5, 1870, "0"), TradingControl.PLACEORDER);
		String tranId = limit.getTranID();
		// Only the part before the first colon is compared; the text after it carries the order's
		// details.
		assertEquals("21 Order " + tranId + " confirmed", message().split(":")[0]);
		limit.setQuantity(7);
		limit.setPrice(1872);
		send(tc, limit, TradingControl.MODIFYORDER);
		// The modify message shows the new quantity and price, 7 @ 1872.00.
		assertTrue(message().startsWith("21 Order " + tranId + " modified: NSE INFYEQ B 7 @ 1872.00"));
		send(tc, limit, TradingControl.CANCELORDER);
		assertTrue(message().startsWith("21 Order " + tranId + " cancelled"));

		// a cancelled order can no longer be changed
		tc.executeOperation(limit, TradingControl.MODIFYORDER);
		Response res = reply();
		// Modifying a cancelled order is refused with code 3003, and the message names the order's
		// status.
		assertEquals(3003, res.getErrorCode());
		assertEquals("Order " + tranId + " cannot be modified in status CANCELLED.", res.getMessage());

		// Quantity 2 at price 0 with market "1". A confirmation message and then a trade message
		// at 1875.20 must follow.
		String marketId = send(tc, order(session, 2, 0, "1"), TradingControl.PLACEORDER).getTranID();
		assertTrue(message().startsWith("21 Order " + marketId + " confirmed"));
		String trade = message();
		assertTrue(trade, trade.startsWith("26 Trade ") && trade.endsWith("on order " + marketId + ": NSE INFYEQ B 2 @ 1875.20"));

		List<Map<String, String>> book = report(tc, session, "PendingOrder");
		assertEquals("CANCELLED", row(book, "TranID", tranId).get("OrderStatus"));
		// The cancelled order keeps its modified quantity, 7, not the 5 it was placed with.
		assertEquals("7", row(book, "TranID", tranId).get("Qty"));
		assertEquals("TRADED", row(book, "TranID", marketId).get("OrderStatus"));
		// TradeLog rows name the order by BrokerTranID, and prices come with four decimals
		// (1875.2000).
		Map<String, String> traded = row(report(tc, session, "TradeLog"), "BrokerTranID", marketId);
		assertEquals("2", traded.get("Qty"));
		assertEquals("1875.2000", traded.get("Price"));
		// Checked as at least 2, since other buys of INFYEQ by CL002 on the same day add to
		// BuyQty.
		assertTrue(Integer.parseInt(row(report(tc, session, "NetPosition"), "Contract", "INFYEQ").get("BuyQty")) >= 2);
		assertTrue(Double.parseDouble(row(report(tc, session, "ClientMargin"), "ClientCode", "CL002").get("MarginUsed")) > 0);
		tc.disconnect();
	}

	@Test
	public void initializeFailsWhileTheUnderlyingLimitsDatabaseIsUnreachable() {
		Hashtable settings = new Hashtable();
		settings.put("TradingDBConnection", "jdbc:sqlserver://127.0.0.1:3306;databaseName=ORERMS_V2");
		settings.put("DBDriver", "sqlserver.StandInDriver");
		settings.put("TradingDBUser", "sa");
		settings.put("TradingDBPassword", "sa");
		settings.put("isUnderlyingLimits", "true");
		settings.put("UnderlyingLimitsDBConnection", "jdbc:sqlserver://127.0.0.1:1;databaseName=UnderlyingLimits");
		TradeAnywhereExecution execution = new TradeAnywhereExecution();
		// initialize reports the failure by returning false and keeping an error message, not by
		// throwing.
		assertFalse(execution.initialize(settings));
		assertTrue(execution.getErrorMsg(), execution.getErrorMsg().startsWith("Exception occured in Underlying Connection Pool"));
	}
}
