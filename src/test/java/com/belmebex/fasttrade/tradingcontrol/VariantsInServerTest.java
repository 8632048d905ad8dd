/*
 * Runs each back-office variant end to end, against a child server JVM and a gateway on the
 * variant's trading database. One client then goes through a refused login, a good login, a limit
 * order and the pending-order book. The ASCII variants exchange framed strings over an
 * AsciiConnect socket, while powertrade goes through TradingControl, whose callbacks fill two
 * queues that poll drains. The processes and the session number are kept in fields so stop can
 * shut them down and remove the session after every test, passed or failed.
 */
package com.belmebex.fasttrade.tradingcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingapi.ResponseReceivedInterface;
import com.belmebex.tradeanywhere.tradingapi.TradingControl;
import com.belmebex.tradeanywhere.tradingapi.TradingInputStream;
import com.belmebex.tradeanywhere.tradingapi.TradingOutputStream;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;

import exchange.GatewayStandIn;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/**
 * Each back-office variant from its own start: the server (child JVM) on the shipped settings with
 * conf/&lt;variant&gt;.properties over them (its execution class and its own stand-in trading database),
 * the exchange gateway stand-in on that database. Through the variant's client session (ASCII,
 * Trading/AsciiConnect, where it has one; else the tradingapi objects over Trading/Connect) as the
 * seeded client CL001: a wrong password is refused, the login opens a session, a limit order is
 * confirmed by the exchange and stands in the order book.
 */
public class VariantsInServerTest {
	/**
	 * Buy of 10 RELIANCEEQ at 2450 on NSE as $-separated NAME=VALUE pairs. The single %s is the
	 * session number, filled in with String.format after login, and the body goes after a
	 * 1010^0^0^ header.
	 */
	private static final String ORDER = "ACTION=ADDORDER$ORDERTYPE=NORMAL$SOURCE=6$SESSIONNO=%s$SCRIP=RELIANCEEQ$QUANTITY=10"
			+ "$CLIENTCODE=CL001$ORDERPLACEDBY=CL001$TRADINGACCOUNT=CL001NSE$MINQUANTITY=0$DISCLOSEDQUANTITY=0$ORIGINALREMAININGQTY=10"
			+ "$PRICE=2450$TRIGGERPRICE=0$BUYSELLINDICATOR=B$EXCHANGE=NSE$MARKET=0$ORDERTERMS=DAY$TERMVALIDITY=0$DELIVERYTERMS=DEL"
			+ "$MARKETSEGMENT=RL$CURRENCY=INR$TRANID=0$EXCHANGEORDERID=0$EXCHANGETRADEID=0$TRADEMODIFYTYPE=0$REMARKS=R$EXERCISETYPE=0"
			+ "$AMOFLAG=N$COUNTERPARTYBROKERID=0$MATCHIND=0$SINGLEFILLINDICATOR=N$PASSWORD=X$BUYSELLTYPE=N$AUCTIONNO=0$ACCREFCODE=AR001"
			+ "$PRODUCTTYPE=CNC$SPREADSCRIP=X$DELIVERYFLAG=N$AONFLAG=0$AMOBULKINDICATOR=N$DEMAT=0$WAREHOUSE=W$ISBTST=0$LOT=1$SLICEPER=0"
			+ "$FAORDERID=0$KPROT=0$ORDERSTATE=NEW$EXECUTIONTYPE=DIRECT$RATIOBSE=0$RATIONSE=0$ORDERREAD=false$PROTPER=0$SOLICITED=false"
			+ "$SENDTOEXCHANGE=false$POAORDER=false$WORK=false$PROTECTIONPERCENT=0$ISSQUAREOFF=0";
	/**
	 * Pending-order book request, message id 1020, with the session number as its only %s.
	 * REPORTTYPE=1 and PERIOD=Day match what powertrade sets on its report object.
	 */
	private static final String BOOK = "1020^0^0^REPORTNAME=PendingOrder$SOURCE=6$REPORTTYPE=1$CLIENTCODE=CL001$REQUESTEDBY=CL001"
			+ "$SESSIONNO=%s$TRADINGACCOUNT=ALL$EXCHANGE=ALL$GROUP=ALL$SCRIP=ALL$PERIOD=Day";

	/**
	 * Set by start, and by the session steps, as each thing is created, so stop cleans up only
	 * what got that far.
	 */
	private ServerProcess server;
	private GatewayStandIn gateway;
	/**
	 * database is the variant's TradingDBName; sessionNo is set only once a login succeeds.
	 */
	private String database, sessionNo;

	/**
	 * The gateway stops before the server, and the session is removed from the database read in
	 * start only when a login gave a number.
	 */
	@After
	public void stop() throws Exception {
		if (gateway != null)
			gateway.stop();
		if (server != null)
			server.stop();
		if (sessionNo != null)
			ServerProcess.removeSessions(database, Arrays.asList(sessionNo));
	}

	/**
	 * The four ASCII variants differ only by name, which picks conf/<variant>.properties and the
	 * execution class sent in the AsciiConnect request.
	 */
	@Test
	public void fatrade() throws Exception {
		asciiSession("fatrade");
	}

	@Test
	public void fadtrade() throws Exception {
		asciiSession("fadtrade");
	}

	@Test
	public void fasttrade() throws Exception {
		asciiSession("fasttrade");
	}

	@Test
	public void mpdotnet() throws Exception {
		asciiSession("mpdotnet");
	}

	/**
	 * The same steps through tradingapi objects instead of ASCII strings; every reply comes
	 * through the callbacks set up in connect and is taken from the queues with a 20-second limit.
	 */
	@Test
	public void powertrade() throws Exception {
		int port = start("powertrade");
		BlockingQueue<Response> replies = new LinkedBlockingQueue<Response>();
		BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		TradingControl tc = connect(port, replies, messages);
		com.belmebex.powertrade.tradingcontrol.TradeAnywhereLogin login = new com.belmebex.powertrade.tradingcontrol.TradeAnywhereLogin();
		login.setAction("LOGIN");
		login.setUserId("CL001");
		login.setPassword("wrong");
		tc.executeOperation(login, TradingControl.LOGIN);
		assertEquals("Invalid Login Name or Password.", poll(replies).getMessage());
		// The refused login's connection is dropped and a new one opened for the good login, as
		// the ASCII path also does.
		tc.disconnect();

		tc = connect(port, replies, messages);
		login.setPassword("pass123");
		tc.executeOperation(login, TradingControl.LOGIN);
		Response res = poll(replies);
		assertEquals(res.getMessage(), 0, res.getErrorCode());
		// Stored in the field too, so stop removes this session even if a later assertion fails.
		String session = sessionNo = ((TradeAnywhereLogin) res.getObject()).getSessionNo();

		com.belmebex.powertrade.tradingcontrol.TradeAnywhereOrder order = new com.belmebex.powertrade.tradingcontrol.TradeAnywhereOrder();
		order.setSessionNo(session);
		order.setSource(6);
		order.setClientCode("CL001");
		order.setOrderPlacedBy("CL001");
		order.setTradingAccount("CL001NSE");
		order.setExchange("NSE");
		order.setScrip("RELIANCEEQ");
		order.setBuySellIndicator("B");
		order.setQuantity(10);
		order.setPrice(2450);
		order.setMarket("0");
		order.setOrderTerms("DAY");
		order.setMarketSegment("RL");
		order.setCurrency("INR");
		order.orderType = "NORMAL";
		tc.executeOperation(order, TradingControl.PLACEORDER);
		res = poll(replies);
		assertEquals(res.getMessage(), 0, res.getErrorCode());
		String tranId = ((TradeAnywhereOrder) res.getObject()).getTranID();
		// The exchange confirmation is a separate trading message of type 21, taken from the
		// messages queue rather than from the order reply.
		assertTrue(poll(messages).startsWith("21 Order " + tranId + " confirmed"));

		com.belmebex.powertrade.tradingcontrol.TradeAnywhereReport book = new com.belmebex.powertrade.tradingcontrol.TradeAnywhereReport();
		book.setReportName("PendingOrder");
		book.setReportType(1);
		book.sessionNo = session;
		book.source = 6;
		book.clientCode = book.requestedBy = "CL001";
		book.tradingAccount = book.exchange = book.group = book.scrip = "ALL";
		book.period = "Day";
		tc.executeOperation(book, TradingControl.GETREPORT);
		Report page = (Report) poll(replies).getObject();
		// Walks the book from the last row upward until TranID matches. With 3 rows and no match,
		// row goes 2, 1, 0, then -1, which fails the assertion.
		int row = page.getNumberOfRows() - 1;
		while (row >= 0 && !tranId.equals(page.getValue(row, page.getColumnList().indexOf("TranID"))))
			row--;
		assertTrue("order " + tranId + " in the book", row >= 0);
		assertEquals("ACCEPTED", page.getValue(row, page.getColumnList().indexOf("OrderStatus")));
		tc.disconnect();
	}

	/** The same steps in an ASCII session, the variant's own parsing of the requests and its replies. */
	private void asciiSession(String variant) throws Exception {
		int port = start(variant);
		Socket socket = asciiConnect(port, variant);
		// A wrong password must come back as message 1000 with code 1001 and the refusal text.
		assertEquals("1000^1001^Invalid Login Name or Password.", ascii(socket, "1000^0^0^ACTION=LOGIN$USERID=CL001$PASSWORD=wrong$SOURCE=6", "1000"));
		socket.close();

		socket = asciiConnect(port, variant);
		String reply = ascii(socket, "1000^0^0^ACTION=LOGIN$USERID=CL001$PASSWORD=pass123$SOURCE=6", "1000");
		// find is used, not matches, because the $SessionNo=<digits>$ pair sits inside a longer
		// login reply.
		Matcher session = Pattern.compile("\\$SessionNo=(\\d+)\\$").matcher(reply);
		assertTrue(reply, reply.startsWith("1000^0^") && session.find());
		// group works only after a successful find, which the assertion just above checks.
		sessionNo = session.group(1);

		reply = ascii(socket, "1010^0^0^" + String.format(ORDER, session.group(1)), "1010");
		// Variants name the id either OREOrderID or ORETranID; its digits are later matched
		// against the confirmation text and the book's TranID column.
		Matcher tranId = Pattern.compile("^1010\\^0\\^\\d+\\^(?:OREOrderID|ORETranID)=(\\d+)").matcher(reply);
		assertTrue(reply, tranId.find());
		// With no request, this only reads until the 1030 message that carries the exchange
		// confirmation.
		reply = ascii(socket, null, "1030");
		assertTrue(reply, reply.contains("MessageType = 21^Order " + tranId.group(1) + " confirmed"));

		reply = ascii(socket, String.format(BOOK, session.group(1)), "1020");
		// Part 3 of the report holds the ^-separated column names and part 4 the rows, split by #
		// with ~ between values.
		String[] parts = reply.split("\\$");
		List<String> columns = Arrays.asList(parts[3].split("\\^"));
		String status = null;
		for (String row : parts[4].split("#")) {
			// The -1 limit keeps trailing empty values, so value positions stay aligned with the
			// column list. If no row matches, status stays null and the assertion prints the whole
			// reply.
			String[] values = row.split("~", -1);
			if (values[columns.indexOf("TranID")].equals(tranId.group(1)))
				status = values[columns.indexOf("OrderStatus")];
		}
		assertEquals(reply, "ACCEPTED", status);
		socket.close();
	}

	/** Starts the variant's server and the gateway on the trading database that its settings name; returns the port. */
	private int start(String variant) throws Exception {
		Properties own = new Properties();
		// Only the variant's overrides are read here; each key is copied over the server's shipped
		// settings before it starts.
		FileInputStream in = new FileInputStream("conf/" + variant + ".properties");
		own.load(in);
		in.close();
		database = own.getProperty("TradingDBName");
		server = new ServerProcess(variant);
		for (String key : own.stringPropertyNames())
			server.set(key, own.getProperty(key));
		server.start();
		// Points msmq.dir at the server's own msmq directory before the gateway is created in this
		// JVM.
		System.setProperty("msmq.dir", new File(server.dir(), "msmq").getPath());
		// The gateway is opened on the same database that TradingDBName names for the server.
		gateway = new GatewayStandIn("jdbc:mariadb://127.0.0.1:3306/" + own.getProperty("TradingDBName"), "root", "", new String[] { "nse1" });
		gateway.start();
		return server.port();
	}

	private static Socket asciiConnect(int port, String variant) throws Exception {
		Socket socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(20000);
		// The HTTP request logs in as CL001 and names the variant's execution class, which then
		// parses the ASCII requests of this socket.
		socket.getOutputStream().write(("GET /Trading/AsciiConnect?UserID=CL001&password=pass123&executionclassname=com.belmebex."
				+ variant + ".tradingcontrol.TradeAnywhereExecution HTTP/1.0\r\n\r\n").getBytes());
		InputStream in = socket.getInputStream();
		StringBuffer header = new StringBuffer();
		int c;
		// Reads one byte at a time up to the first $, which ends the connection header; at end of
		// stream it stops early and the assertion fails with what arrived.
		while (!header.toString().endsWith("$") && (c = in.read()) != -1)
			header.append((char) c);
		assertTrue(header.toString(), header.toString().endsWith("300^Trading Connection Success$"));
		return socket;
	}

	/**
	 * Sends the request (if any) and returns the first reply whose message id is id. A reply is SOH,
	 * its Base64 text, ETX (read here as a whole: TradingInputStream.readString() holds 4096 bytes).
	 */
	private static String ascii(Socket socket, String request, String id) throws Exception {
		// A null request only reads, for replies the server sends on its own.
		if (request != null)
			new TradingOutputStream(socket.getOutputStream(), "None", "false", true).writeString(request);
		InputStream in = socket.getInputStream();
		while (true) {
			StringBuilder frame = new StringBuilder();
			int c;
			// Skips bytes up to the 0x19 start marker, then collects up to 0x1A. End of stream in
			// either loop throws EOFException instead of looping forever.
			while ((c = in.read()) != 0x19)
				if (c == -1)
					throw new EOFException();
			while ((c = in.read()) != 0x1A) {
				if (c == -1)
					throw new EOFException();
				frame.append((char) c);
			}
			// The frame text without its markers is decoded by readString. Replies with another
			// id, for example a 1030 message that comes before the 1010 reply, are read and
			// dropped.
			String reply = new TradingInputStream(in, "None", "false").readString(frame.toString());
			if (reply.startsWith(id + "^"))
				return reply;
		}
	}

	private static TradingControl connect(int port, final BlockingQueue<Response> replies, final BlockingQueue<String> messages) {
		TradingControl tc = new TradingControl();
		tc.setReceivedResponseInterface(new ResponseReceivedInterface() {
			public void onLogin(Response res) { replies.add(res); }
			public void onOrder(Response res) { replies.add(res); }
			public void onReport(Response res) { replies.add(res); }
			public void onTradeMessage(Response res) {
				TradeAnywhereTradingMessage m = (TradeAnywhereTradingMessage) res.getObject();
				messages.add(m.getTypeOfMessage() + " " + m.getDisplayMessage());
			}
			public void onError(String msg, boolean isCritical) { } // the session's socket closing
			// A trading error is queued as a Response with code -1 and no object, so the waiting
			// poll returns it and the test's assertions fail at once instead of timing out.
			public void onTradingError(String msg) { replies.add(new Response(-1, msg, null)); }
		});
		assertTrue(tc.initConnection("TCP^127.0.0.1^" + port + "^CL001^TripleDES^true", null));
		return tc;
	}

	private static <T> T poll(BlockingQueue<T> queue) throws InterruptedException {
		// After 20 seconds with nothing queued, the null fails with "no reply" instead of hanging
		// the test.
		T item = queue.poll(20, TimeUnit.SECONDS);
		assertNotNull("no reply", item);
		return item;
	}
}
