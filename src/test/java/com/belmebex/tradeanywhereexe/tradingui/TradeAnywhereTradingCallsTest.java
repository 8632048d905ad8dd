/*
 * Drives the terminal's trading screens in this JVM: an MPApplet started with TRADING=true and its
 * TradeAnywhereTradingCalls. They run against a trading server in a child JVM and a GatewayStandIn
 * serving the queues nse1, bse1 and fonse1. Tests call the methods that menus, hot keys and
 * buttons call, read private fields by reflection to check what the windows hold, and wait for
 * server answers by polling or fixed sleeps. Tests run in name order and build on each other: b
 * logs in CL001 for the tests up to h, c leaves two accepted orders for e, and j opens the order
 * form that k and l use. After the class the terminal logs out, the gateway and server stop,
 * collected sessions are removed, and the TP016 and TD016 rows are deleted.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereReport;
import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.Splash;
import com.belmebex.mp2kmobile.Window;
import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.scrollingticker.BELMEBEXTableModel;

import exchange.FeedPublisher;
import exchange.GatewayStandIn;

import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The trading jobs of the terminal through TradeAnywhereTradingCalls: the terminal (MPApplet.init
 * with TRADING=true) talks to a trading server started as a child JVM from conf/ on a free port,
 * whose tradeanywhere execution runs on the ORE database stand-in (stubs/sql loaded into MariaDB);
 * the exchange gateway stand-in confirms and trades the orders. Needs a display (xvfb-run).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeAnywhereTradingCallsTest {
	/**
	 * Direct connection URL used for setup rows and for checking orders and sessions in the
	 * trading database.
	 */
	private static final String DB = "jdbc:mariadb://127.0.0.1:3306/ORERMS_V2";
	private static ServerProcess server;
	private static GatewayStandIn gateway;
	private static MPApplet app;
	private static TradeAnywhereTradingCalls tc;
	/**
	 * Static and synchronized, so session numbers from login are kept across tests for the class
	 * teardown.
	 */
	private static final java.util.List<String> sessions = new java.util.Vector<String>();

	@BeforeClass
	public static void startServerAndTerminal() throws Exception {
		// TradingEnabled=true is written into the server's settings before it starts.
		server = new ServerProcess("tradingui").set("TradingEnabled", "true");
		File dir = server.dir();
		System.setProperty("msmq.dir", new File(dir, "msmq").getPath());
		int port = server.start().port();
		// The gateway serves three queues, nse1, bse1 and fonse1, on the same database as the
		// server.
		gateway = new GatewayStandIn("jdbc:mariadb://127.0.0.1:3306/ORERMS_V2", "root", "", new String[] {"nse1", "bse1", "fonse1"});
		gateway.start();

		String terminal = new String(Files.readAllBytes(new File("conf/tradeanywhere.properties").toPath()))
				.replaceAll("(?m)^USERTCPPORT=.*$", "USERTCPPORT=" + port).replace("127.0.0.1:8080/", "127.0.0.1:" + port + "/")
				.replaceAll("(?m)^IMAGESBASE=.*$", "IMAGESBASE=" + new File("conf").getAbsolutePath()) + "\nTRADING=true\n";
		File terminalSettings = new File(dir, "tradeanywhere.properties");
		Files.write(terminalSettings.toPath(), terminal.getBytes());
		// The copied settings are loaded before the applet is constructed and initialised.
		MPApplet.loadIni(terminalSettings.getPath());
		app = new MPApplet();
		app.exeUserName = "";
		app.exeUserPWD = "";
		app.isApplication = true;
		set(app, "splash", new Splash(new File("conf/images/MP2KSplash.gif").getPath()));
		// The splash field is filled through reflection before init and start run.
		app.init();
		app.start();
		// The terminal's trading calls object, through which every test works.
		tc = (TradeAnywhereTradingCalls) app.tradingCalls;
	}

	@AfterClass
	public static void stop() throws Exception {
		// Each step is guarded because setup may have stopped part way.
		if (tc != null)
			tc.doLogOutOnClose();
		if (gateway != null)
			gateway.stop();
		if (server != null)
			server.stop();
		ServerProcess.removeSessions("ORERMS_V2", sessions);
		// Removes what tests i and j inserted, deleting the dealer mappings and exchange rows
		// before the client master rows.
		sql("delete from dealerclientmaster where dealercode = 'TD016'", "delete from dealermaster where clientcode = 'TD016'",
				"delete from OREClientExchanges where ClientCode in ('TP016', 'TD016')",
				"delete from OREClientMaster where ClientCode in ('TP016', 'TD016')");
	}

	/**
	 * getDeclaredField looks only at the object's own runtime class, so an inherited field throws
	 * NoSuchFieldException.
	 */
	private static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/**
	 * Polls up to 200 times, 100 ms apart (about 20 seconds), and returns quietly on timeout, so
	 * callers must check the condition again themselves.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++)
			Thread.sleep(100);
	}

	/** Runs SQL on the trading database stand-in. */
	private static void sql(String... statements) throws Exception {
		// Statements run in order on one connection with JDBC's default auto-commit, so each
		// insert or delete is committed as it runs.
		Connection db = DriverManager.getConnection(DB, "root", "");
		Statement st = db.createStatement();
		for (String statement : statements)
			st.executeUpdate(statement);
		db.close();
	}

	/**
	 * Gives null while no answer is kept or the answer is not a report, so a report name can be
	 * compared with equals directly.
	 */
	private static String reportName() {
		Object report = tc.response == null ? null : tc.response.getObject();
		return report instanceof TradeAnywhereReport ? ((TradeAnywhereReport) report).getReportName() : null;
	}

	/** Presses a key (with Shift when modifiers say so) on the first row of the NSE market watch, as the user does. */
	private static void keyOnMarketWatchRow(int key, int modifiers) throws Exception {
		// Row 1 is the watch's first data row. The key goes straight to the grid's hot-key handler
		// as a synthesized KeyEvent.
		Grid grid = (Grid) ((Window) tc.windowManager.getWindowListByType("MarketWatch").get(0)).getAddedComponent();
		grid.selectRow(1);
		grid.hotKeyPressed(new KeyEvent(grid, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED));
	}

	/**
	 * tc.response is cleared first, so a report answer from before the key press cannot end the
	 * wait. On timeout the returned name differs, and the caller's assertEquals shows it.
	 */
	private static String keyOnMarketWatchRow(int key, int modifiers, String report) throws Exception {
		tc.response = null;
		keyOnMarketWatchRow(key, modifiers);
		waitFor(() -> report.equals(reportName()));
		return reportName();
	}

	/** Fills the login window that Trading > Login opens and presses Login. */
	private static Login login(String user, String pwd, String securityKey) throws Exception {
		// tc.login opens the login window. Its private text fields are then filled through
		// reflection, and the Login button's action is sent directly.
		tc.login(user, pwd);
		Login window = (Login) get(tc, "loginWindow");
		((TextField) get(window, "txtFldLogin")).setText(user);
		((TextField) get(window, "txtFldPassword")).setText(pwd);
		if (securityKey != null)
			((TextField) get(window, "txtFldSecurity")).setText(securityKey);
		window.actionPerformed(new ActionEvent(get(window, "buttLogin"), ActionEvent.ACTION_PERFORMED, "Login"));
		// Ends once a session number arrives or tc's loginWindow field holds another window
		// object. Returning that window lets test a read the refusal message.
		waitFor(() -> tc.SessionNo != null || get(tc, "loginWindow") != window);
		if (tc.SessionNo != null)
			sessions.add(tc.SessionNo);
		return (Login) get(tc, "loginWindow");
	}

	/** Opens the order form as F1/F2 does (on the market watch's first row when scrip is null), fills it and submits it (Enter, then Ctrl). */
	private static String order(String side, String scrip, String price, String qty) throws Exception {
		// With no scrip, the form is opened by F1 or F2 on the market watch's first row; otherwise
		// openOrderForm opens it for the given symbol on NSE.
		if (scrip == null)
			keyOnMarketWatchRow(side.equals("Buy") ? KeyEvent.VK_F1 : KeyEvent.VK_F2, 0);
		else
			tc.openOrderForm(side, scrip, "NSE", price, qty);
		OrderForm form = tc.tradingOrderForm;
		form.gettxtPrice().setText(price);
		form.gettxtQty().setText(qty);
		// The answer held before submitting is kept, so the wait ends only on a new answer and
		// once the status label no longer starts with Processing. The label, e.g. 'Order 123 sent
		// to NSE.', is returned, and callers take its second word as the TranID.
		Object before = tc.response;
		form.OrderInterface.submit();
		form.OrderInterface.submit();
		waitFor(() -> tc.response != before && !form.getlblStatus().getText().startsWith("Processing"));
		return form.getlblStatus().getText();
	}

	private static int acceptedRow(PendingOrdersReport book, int nth) throws Exception {
		// Scans grid rows 1 to 199 for ORDERSTATUS ACCEPTED, counting nth down. With nth = 2 the
		// second accepted row is returned, and -1 when fewer than two exist.
		ShowReport grid = (ShowReport) get(book, "showReport");
		for (int row = 1; row < 200; row++)
			if ("ACCEPTED".equals(grid.getCellValueByColumnName("ORDERSTATUS", row)) && --nth == 0)
				return row;
		return -1;
	}

	@Test
	public void a_wrongTradePasswordIsRefusedOnTheLoginForm() throws Exception {
		// Token and trade-password checks are switched on for this test and off again in finally,
		// so later logins skip them.
		tc.receiveParams.checkForToken = true;
		tc.receiveParams.searchClientToken = "http://127.0.0.1/token";
		tc.receiveParams.isCheckTradePassword = true;
		try {
			// A security key is supplied, and the server must refuse it as the trade password and
			// give no session.
			Login again = login("CL001", "pass123", "9999");
			assertNull(tc.SessionNo);
			Panel message = (Panel) get(again, "msgPanel");
			// The message panel is filled after the answer arrives, so the test waits for a Label
			// in it before reading its text.
			waitFor(() -> message.getComponent(0) instanceof Label);
			assertEquals("Invalid Trade Password.", ((Label) message.getComponent(0)).getText());
			again.hideLogin();
		} finally {
			tc.receiveParams.checkForToken = false;
			tc.receiveParams.isCheckTradePassword = false;
		}
	}

	@Test
	public void b_loginThroughTheServerBuildsTheTradingMenu() throws Exception {
		// The CL001 session opened here is used by each following test up to h, which logs it out.
		login("CL001", "pass123", null);
		assertNotNull(tc.SessionNo);
		assertEquals("CL001", tc.ClientCode);
		assertTrue(tc.exchangePropertiesList.containsKey("NSE"));
		assertTrue(tc.getTradingAccountList("CL001", "NSE").startsWith("CL001NSE,"));
		// Login rebuilds the trading menu, and its third item must be the order book.
		assertEquals(TradeAnywhereTradingCalls.ORDER_BOOK, tc.windowManager.getTradingMenu().getItem(2).getLabel());
	}

	@Test
	public void c_buyFromTheMarketWatchAndSellOrdersAppearInTheOrderBook() throws Exception {
		// the default NSE market watch: the rows' scrips go to the order as their NSE codes (RELIANCEEQ)
		tc.windowManager.menuListener.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, "NSE"));
		// The market watch window opens asynchronously after the menu action.
		waitFor(() -> !tc.windowManager.getWindowListByType("MarketWatch").isEmpty());
		// Buys 2 at 2450 from the first watch row, then sells 3 INFY at 1875 through the form.
		// Both status labels must show a TranID.
		String buy = order("Buy", null, "2450", "2");
		String sell = order("Sell", "INFY", "1875", "3");
		assertTrue(buy, buy.matches("Order \\d+ sent to NSE."));
		assertTrue(sell, sell.matches("Order \\d+ sent to NSE."));
		// A fixed pause lets the gateway answer before the order book is read.
		Thread.sleep(1500);
		tc.executeTradingCalls(TradeAnywhereTradingCalls.ORDER_BOOK);
		PendingOrdersReport book = tc.pendingOrdersReport;
		((Choice) get(book, "choiceExchange")).select("ALL");
		// Exchange ALL is chosen before the refresh so the book lists orders of every exchange.
		book.refreshReport();
		Thread.sleep(1500);
		// The book's values are keyed by TranID, the second word of each status label.
		Map rows = (Map) get(book, "valuesList");
		assertTrue(rows.containsKey(buy.split(" ")[1]));
		assertTrue(rows.containsKey(sell.split(" ")[1]));
		// Two orders must still be ACCEPTED here, because test e modifies one of them and cancels
		// another.
		assertTrue(acceptedRow(book, 2) > 0);
		// the order's details list its log, under the columns' titles, its TranID first
		tc.getOrderDetails("ORDERDETAILS", buy.split(" ")[1]);
		TransactionDetails details = (TransactionDetails) ((Map) get(tc, "reportWindows")).get("ORDERDETAILS");
		waitFor(() -> !((Map) get(details, "valuesList")).isEmpty());
		// The first filtered row starts with the TranID, then the client code.
		String[] first = (String[]) details.getFilteredRows(details.getDefaultColumnsList()).get(0);
		assertEquals(buy.split(" ")[1] + " CL001", first[0] + " " + first[1]);
	}

	@Test
	public void cc_orderBookKeepsTheChosenStatusOnRefresh() throws Exception {
		// cc sorts between c and d, so it runs on the book that c left showing ALL.
		PendingOrdersReport book = tc.pendingOrdersReport;
		Choice status = (Choice) get(book, "choiceStatus");
		status.select("PENDING");
		assertEquals("PENDING", status.getSelectedItem());
		try {
			tc.response = null;
			book.refreshReport();
			waitFor(() -> "PendingOrder".equals(reportName()) && !((Map) get(book, "valuesList")).isEmpty());
			Thread.sleep(500);
			// The status choice must survive the refresh; it is checked after a short pause for
			// the refreshed rows.
			assertEquals("PENDING", status.getSelectedItem());
		} finally {
			// Set back to ALL and refreshed, so later tests see the accepted orders too.
			status.select("ALL");
			book.refreshReport();
			Thread.sleep(1500);
		}
	}

	@Test
	public void d_emptyQuantityIsRefusedByTheOrderForm() throws Exception {
		tc.openOrderForm("Buy", "RELIANCE", "NSE", "2500", "");
		// Waits for a form whose submit button reads Buy, which is the one opened above.
		waitFor(() -> tc.tradingOrderForm != null && tc.tradingOrderForm.getbtnSubmit().getLabel().equals("Buy"));
		OrderForm form = tc.tradingOrderForm;
		form.gettxtQty().setText("");
		// Enter comes on the event thread, after the events of filling the form (the symbol field shows its exchange code)
		EventQueue.invokeAndWait(() -> form.OrderInterface.submit());
		// The form itself refuses the order: it shows the message and the button keeps its Buy
		// label, so nothing was sent.
		assertEquals("Please fill the quantity", form.getlblStatus().getText());
		assertEquals("Buy", form.getbtnSubmit().getLabel());
	}

	@Test
	public void e_ordersAreModifiedAndCancelledFromTheOrderBook() throws Exception {
		PendingOrdersReport book = tc.pendingOrdersReport;
		// Modify on the first accepted row opens the order form in modify mode.
		book.selectItem("Modify", acceptedRow(book, 1), 0, true);
		OrderForm form = tc.tradingOrderForm;
		assertEquals("Modify", form.getbtnSubmit().getLabel());
		form.gettxtQty().setText("7");
		form.gettxtPrice().setText("2490");
		// Two submits, the same pair that order() sends.
		form.OrderInterface.submit();
		form.OrderInterface.submit();
		// Waits for the label to report the modification, whose text must name the order's TranID.
		waitFor(() -> form.getlblStatus().getText().startsWith("Modification"));
		assertTrue(form.getlblStatus().getText(), form.getlblStatus().getText().matches("Modification of order \\d+ sent."));
		// the server's answer closes the form after showing its message
		waitFor(() -> tc.tradingOrderForm != form);

		// acceptedRow is looked up again because the book's rows can have changed after the
		// modification.
		book.selectItem("Cancel", acceptedRow(book, 1), 0, true);
		OrderForm cancel = tc.tradingOrderForm;
		assertEquals("Cancel", cancel.getbtnSubmit().getLabel());
		cancel.OrderInterface.submit();
		cancel.OrderInterface.submit();
		waitFor(() -> cancel.getlblStatus().getText().startsWith("Cancellation"));
		assertTrue(cancel.getlblStatus().getText(), cancel.getlblStatus().getText().matches("Cancellation of order \\d+ sent."));
		// the server's answer closes the form; the next test opens its own
		waitFor(() -> tc.tradingOrderForm != cancel);
	}

	@Test
	public void f_tradeBookAndClientMarginShowTheirRows() throws Exception {
		tc.openOrderForm("Buy", "INFY", "NSE", "", "4");
		// MO is chosen, and changeOrderType applies it to the form before the two submits; the
		// price stays empty.
		tc.tradingOrderForm.getchcLimitMarket().select("MO");
		tc.tradingOrderForm.OrderInterface.changeOrderType();
		tc.tradingOrderForm.OrderInterface.submit();
		tc.tradingOrderForm.OrderInterface.submit();
		// A fixed pause lets the trade arrive before the books are opened.
		Thread.sleep(2000);
		tc.executeTradingCalls(TradeAnywhereTradingCalls.TRADE_BOOK);
		tc.executeTradingCalls(TradeAnywhereTradingCalls.CLIENT_MARGIN);
		Map reports = (Map) get(tc, "reportWindows");
		// Only the margin window is waited for; the trade book's rows are then checked directly.
		waitFor(() -> !((Map) get(reports.get("CLIENTMARGIN"), "valuesList")).isEmpty());
		assertTrue(!((Map) get(tc.tradesReport, "valuesList")).isEmpty());
		assertTrue(!((Map) get(reports.get("CLIENTMARGIN"), "valuesList")).isEmpty());
	}

	@Test
	public void g0_clientMarginIsRequestedUnderAdvancedFilters() throws Exception {
		// The flag is static and read by the whole terminal, so it is reset in finally for the
		// tests that follow.
		MPApplet.ParametersInfo.advanceFilters = true;
		try {
			tc.executeTradingCalls(TradeAnywhereTradingCalls.CLIENT_MARGIN);
			Map reports = (Map) get(tc, "reportWindows");
			waitFor(() -> !((Map) get(reports.get("CLIENTMARGIN"), "valuesList")).isEmpty());
			assertTrue(!((Map) get(reports.get("CLIENTMARGIN"), "valuesList")).isEmpty());
		} finally {
			MPApplet.ParametersInfo.advanceFilters = false;
		}
	}

	@Test
	public void g_netPositionShowsTheTradedContracts() throws Exception {
		tc.executeTradingCalls(TradeAnywhereTradingCalls.NET_POSITION);
		Map reports = (Map) get(tc, "reportWindows");
		waitFor(() -> !((Map) get(reports.get("NETPOSITION"), "valuesList")).isEmpty());
		assertTrue(!((Map) get(reports.get("NETPOSITION"), "valuesList")).isEmpty());
	}

	@Test
	public void g_activityVarMarginAndBhavCopyReportsShowTheirRows() throws Exception {
		Map reports = (Map) get(tc, "reportWindows");
		// Each menu opens a window kept in reportWindows under its own key, mapped just below.
		for (String menu : new String[] {TradeAnywhereTradingCalls.CLIENT_ACTIVITY, TradeAnywhereTradingCalls.VAR_MARGIN,
				TradeAnywhereTradingCalls.BHAVCOPY}) {
			tc.executeTradingCalls(menu);
			String name = menu.equals(TradeAnywhereTradingCalls.CLIENT_ACTIVITY) ? "CLIENTACTIVITY"
					: menu.equals(TradeAnywhereTradingCalls.VAR_MARGIN) ? "VARMARGINREPORT" : "BHAVCOPYREPORT";
			waitFor(() -> !((Map) get(reports.get(name), "valuesList")).isEmpty());
			assertTrue(menu, !((Map) get(reports.get(name), "valuesList")).isEmpty());
		}
		// the bhav copy's grid shows its columns' titles, the exchange first (BSE, the first of its list)
		BhavCopyReport bhav = (BhavCopyReport) reports.get("BHAVCOPYREPORT");
		assertEquals("BSE", ((String[]) bhav.getFilteredRows(bhav.getDefaultColumnsList()).get(0))[0]);
	}

	@Test
	public void g1_f3AndF8OnAMarketWatchRowOpenTheBooks() throws Exception {
		// F3 opens the order book and F8 the trade book; each call waits for that report's answer.
		assertEquals("PendingOrder", keyOnMarketWatchRow(KeyEvent.VK_F3, 0, "PendingOrder"));
		assertEquals("TradeLog", keyOnMarketWatchRow(KeyEvent.VK_F8, 0, "TradeLog"));
	}

	@Test
	public void g1_shiftF6AndShiftF5OnAMarketWatchRowOpenTheNetPositions() throws Exception {
		Map reports = (Map) get(tc, "reportWindows");
		// Any net position window already in the map is dropped, so the checks below see the one
		// Shift+F6 opens.
		reports.remove("NETPOSITION");
		// SHIFT_MASK is passed as the KeyEvent's modifiers, which tells Shift+F6 apart from F6.
		assertEquals("NetPosition", keyOnMarketWatchRow(KeyEvent.VK_F6, InputEvent.SHIFT_MASK, "NetPosition"));
		assertEquals("NetPositionToday", keyOnMarketWatchRow(KeyEvent.VK_F5, InputEvent.SHIFT_MASK, "NetPositionToday"));
		// the day's trades of the earlier tests (INFY) in both windows
		assertTrue(!((Map) get(reports.get("NETPOSITION"), "valuesList")).isEmpty());
		assertTrue(!((Map) get(reports.get("NETPOSITIONTODAY"), "valuesList")).isEmpty());
	}

	@Test
	public void g2_indicesViewerShowsTheIndicesFromTheFeed() throws Exception {
		// The viewer must be visible straight after the menu call, before any feed data arrives.
		tc.executeTradingCalls(TradeAnywhereTradingCalls.INDICES);
		IndicesViewer viewer = (IndicesViewer) get(tc, "indicesViewer");
		assertTrue(viewer.isVisible());
		// A copy of the feed file with Repeat=1 and Interval=100 is written into the server's
		// directory.
		File quotes = new File(server.dir(), "quotes-once.txt");
		Files.write(quotes.toPath(), new String(Files.readAllBytes(new File("conf/quotes.txt").toPath()))
				.replaceAll("(?m)^Repeat=.*$", "Repeat=1").replaceAll("(?m)^Interval=.*$", "Interval=100").getBytes());
		Properties settings = new Properties();
		settings.load(new FileInputStream(new File(server.dir(), "HTTPTradingServer.properties")));
		BELMEBEXTableModel rows = (BELMEBEXTableModel) get(viewer, "tableModel");
		// The feed is published with the server's settings up to 10 times, 500 ms apart, until the
		// first row's value column is no longer empty.
		for (int i = 0; i < 10 && String.valueOf(rows.getValueAt(0, 1)).isEmpty(); i++) {
			new FeedPublisher(quotes, settings).run();
			Thread.sleep(500);
		}
		assertEquals("NIFTY", rows.getValueAt(0, 0));
		// The value must read as a decimal number followed by a bracketed change.
		assertTrue(String.valueOf(rows.getValueAt(0, 1)), String.valueOf(rows.getValueAt(0, 1)).matches("\\d+\\.\\d+ \\(.*\\)"));
	}

	@Test
	public void g3_consolidatedMarginOpensItsWindow() throws Exception {
		tc.executeTradingCalls(TradeAnywhereTradingCalls.MY_MARGIN);
		ConsolidatedMarginReport margin = (ConsolidatedMarginReport) get(tc, "consolidatedMarginReport");
		// Waits until row 1 of the consolidated margin shows Ledger Balance. The window it shows
		// in is named ClientMargin.
		waitFor(() -> "Ledger Balance".equals(margin.getCellValueByColumnName("Description", 1)));
		assertTrue(tc.windowManager.findWindowByName("ClientMargin").isVisible());
		assertEquals("Ledger Balance", margin.getCellValueByColumnName("Description", 1));
	}

	@Test
	public void h_logoutBringsBackTheLoginMenu() throws Exception {
		// Logout counts as done when the session is gone, the trade book is closed, and the first
		// trading menu item is the login action again.
		tc.executeTradingCalls("LOGOUT");
		// the session's reports go last
		waitFor(() -> tc.SessionNo == null && tc.tradesReport == null && tc.windowManager.getTradingMenu().getItemCount() > 0
				&& tc.windowManager.loginAction.equals(tc.windowManager.getTradingMenu().getItem(0).getLabel()));
		assertNull(tc.SessionNo);
		assertEquals(tc.windowManager.loginAction, tc.windowManager.getTradingMenu().getItem(0).getLabel());
	}

	@Test
	public void i_passwordChangeKeepsTheTradingSession() throws Exception {
		// TP016 is deleted before it is inserted, so a rerun starts from the same rows. It gets
		// one NSE exchange row.
		sql("delete from OREClientExchanges where ClientCode = 'TP016'", "delete from OREClientMaster where ClientCode = 'TP016'",
				"insert into OREClientMaster (ClientCode, LoginName, ClientName, Password) values ('TP016', 'TP016', 'Test', ore_hash('TP016', 'tpass16'))",
				"insert into OREClientExchanges (ClientCode, Exchange, TradingAccount, MarketSegments, DeliveryTerms, OrderTerms, Currency, "
						+ "ProductTypes, OrderTypes, Instruments) values ('TP016', 'NSE', 'TP016NSE', 'RL', 'DEL', 'DAY', 'INR', 'CASH', 'NORMAL', 'EQ')");
		login("TP016", "tpass16", null);
		String session = tc.SessionNo;
		// The change-password menu reopens the login window. Its fields are filled through
		// reflection and sent with the Submit command.
		tc.executeTradingCalls(MPApplet.ParametersInfo.changeTradingPwdMenuName);
		Login window = (Login) get(tc, "loginWindow");
		((TextField) get(window, "txtFldPassword")).setText("tpass16");
		((TextField) get(window, "txtFldNewPassword")).setText("newpw16");
		((TextField) get(window, "txtFldConfirmNewPassword")).setText("newpw16");
		window.actionPerformed(new ActionEvent(get(window, "buttLogin"), ActionEvent.ACTION_PERFORMED, "Submit"));
		waitFor(() -> "Password changed successfully.".equals(tc.response.getMessage()));
		assertEquals("Password changed successfully.", tc.response.getMessage());
		// A report asked with the old session number after the change must still be answered, and
		// the session must stay active in ORESessions.
		tc.getReport("PendingOrder", session, "TP016", "ALL", "ALL", "ALL", "ALL", "Day", "Scrip", "TP016", "", "", "", "", "ALL", tc.source, 3);
		// Ends on the report's answer or on the session being dropped; the assertion below tells
		// the two apart.
		waitFor(() -> "PendingOrder".equals(reportName()) || tc.SessionNo == null);
		assertEquals(session, tc.SessionNo);
		Connection db = DriverManager.getConnection(DB, "root", "");
		ResultSet rs = db.createStatement().executeQuery("select IsActive from ORESessions where SessionNo = '" + session + "'");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		db.close();
		tc.executeTradingCalls("LOGOUT");
		waitFor(() -> tc.SessionNo == null && tc.tradesReport == null);
	}

	@Test
	public void j_dealerSearchesItsClientsFromTheOrderFormLookup() throws Exception {
		// TD016 is a dealer with isGlobal 0, mapped to CL001 and CL002 through dealerclientmaster,
		// so its client search finds those two.
		sql("delete from dealerclientmaster where dealercode = 'TD016'", "delete from dealermaster where clientcode = 'TD016'",
				"delete from OREClientExchanges where ClientCode = 'TD016'", "delete from OREClientMaster where ClientCode = 'TD016'",
				"insert into OREClientMaster (ClientCode, LoginName, ClientName, ClientType, UserType, Password) values "
						+ "('TD016', 'TD016', 'Test Dealer', 'D', 'DEALER', ore_hash('TD016', 'tdeal16'))",
				"insert into OREClientExchanges (ClientCode, Exchange, TradingAccount, MarketSegments, DeliveryTerms, OrderTerms, Currency, "
						+ "ProductTypes, OrderTypes, Instruments) values ('TD016', 'NSE', 'TD016NSE', 'RL', 'DEL', 'DAY', 'INR', 'CASH', 'NORMAL', 'EQ')",
				"insert into dealermaster (clientcode, isGlobal) values ('TD016', 0)",
				"insert into dealerclientmaster (dealercode, clientcode) values ('TD016', 'CL001'), ('TD016', 'CL002')");
		login("TD016", "tdeal16", null);
		assertTrue(tc.isDealer);
		// The form opened here with an empty quantity stays open for tests k and l.
		tc.openOrderForm("Buy", "RELIANCEEQ", "NSE", "2500", "");
		// A client lookup built directly on the dealer's trading calls, which starts with nothing
		// selected.
		ClientSearch search = new ClientSearch(tc, tc.windowManager.menuFrame, "", "ZZ", true);
		assertTrue(!search.isSelected);
		((TextField) get(search, "text")).setText("CL");
		// Find with 'CL' must list the two mapped clients in order.
		search.actionPerformed(new ActionEvent(search, ActionEvent.ACTION_PERFORMED, "Find"));
		assertEquals("CL001", search.getCellValueByColumnName("ClientCode", 1));
		assertEquals("CL002", search.getCellValueByColumnName("ClientCode", 2));
		search.dispose();
	}

	@Test
	public void ja_moreAfterASearchWithoutMatchShowsEmptyClientDetails() throws Exception {
		ClientSearch search = new ClientSearch(tc, tc.windowManager.menuFrame, "", "ZZ", true);
		assertTrue(!search.isSelected);
		// More runs on its own thread, so the test thread stays free to find the ClientDetails
		// dialog it shows.
		new Thread(() -> search.actionPerformed(new ActionEvent(search, ActionEvent.ACTION_PERFORMED, "More"))).start();
		ClientDetails details = showing(ClientDetails.class);
		// With no match, the details dialog opens with an empty client code.
		assertEquals("", ((TextField) get(details, "txtClientCode")).getText());
		details.dispose();
		search.dispose();
	}

	/**
	 * The timeout fails the test instead of letting a blocked dialog hold up the run.
	 */
	@Test(timeout = 30000)
	public void k_clientChosenInTheLookupComesWithItsTradingAccount() throws Exception {
		OrderForm form = tc.tradingOrderForm;
		form.getchcClientCode().select("CL001");
		// Opening client information after choosing CL001 must keep that client and select its
		// trading account, CL001NSE.
		form.OrderInterface.openClientInformation();
		assertEquals("CL001", form.getchcClientCode().getSelectedItem());
		assertEquals("CL001NSE", form.getchcTradAcc().getSelectedItem());
	}

	@Test
	public void l_orderForAMappedClientIsPlacedByTheDealer() throws Exception {
		OrderForm form = tc.tradingOrderForm;
		form.gettxtQty().setText("5");
		// Same wait as in order(): a new answer, and a status that has moved past Processing.
		Object before = tc.response;
		form.OrderInterface.submit();
		form.OrderInterface.submit();
		waitFor(() -> tc.response != before && !form.getlblStatus().getText().startsWith("Processing"));
		String status = form.getlblStatus().getText();
		assertTrue(status, status.matches("Order \\d+ sent to NSE."));
		Connection db = DriverManager.getConnection(DB, "root", "");
		// The stored order must carry the chosen client and account, with the dealer as PlacedBy.
		ResultSet rs = db.createStatement().executeQuery("select ClientCode, TradingAccount, PlacedBy from OREOrders where TranID = "
				+ status.split(" ")[1]);
		assertTrue(rs.next());
		assertEquals("CL001", rs.getString(1));
		assertEquals("CL001NSE", rs.getString(2));
		assertEquals("TD016", rs.getString(3));
		db.close();
		tc.executeTradingCalls("LOGOUT");
		waitFor(() -> tc.SessionNo == null && tc.tradesReport == null);
	}

	@Test
	public void m_dealerChangesTheActiveClientAndOrdersForIt() throws Exception {
		// DL001 is not inserted by the test; its login adds an Active Client menu.
		login("DL001", "deal123", null);
		// Active Client : DL001 > Change Client, a search for "CL" and the second client chosen
		waitFor(() -> tc.windowManager.mClientMenu != null && tc.windowManager.mClientMenu.getItemCount() > 0);
		MenuItem change = tc.windowManager.mClientMenu.getItem(0);
		assertEquals("Change Client", change.getLabel());
		// Menu actions that open dialogs go through invokeLater, so the test thread stays free to
		// find each dialog with showing.
		EventQueue.invokeLater(() -> tc.windowManager.menuListener.actionPerformed(
				new ActionEvent(change, ActionEvent.ACTION_PERFORMED, change.getActionCommand())));
		ClientInformation info = showing(ClientInformation.class);
		((TextField) get(info, "txtClientCode")).setText("CL");
		ActionEvent search = new ActionEvent(get(info, "btnSearch"), ActionEvent.ACTION_PERFORMED, "Search >>");
		EventQueue.invokeLater(() -> info.actionPerformed(search));
		ClientSearch found = showing(ClientSearch.class);
		// Search results arrive asynchronously, so CL002 must be in row 2 before that row is
		// selected.
		waitFor(() -> "CL002".equals(found.getCellValueByColumnName("ClientCode", 2)));
		((com.belmebex.ui.grid.Table) get(found, "grid")).selectRow(2);
		// OK is sent on the event thread and waited for.
		EventQueue.invokeAndWait(() -> found.actionPerformed(new ActionEvent(found, ActionEvent.ACTION_PERFORMED, "OK")));
		waitFor(() -> tc.windowManager.mClientMenu.getLabel().contains("CL002"));
		// the menu command has returned from the dialog once the event thread is free again
		EventQueue.invokeAndWait(() -> {});
		// The active client is now CL002, and the menu label shows it.
		assertEquals("CL002", tc.activeClientCode);
		assertTrue(tc.windowManager.mClientMenu.getLabel(), tc.windowManager.mClientMenu.getLabel().contains("Active Client :  CL002"));

		// F1 on the NSE market watch: the order goes out for the active client
		tc.windowManager.menuListener.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, "NSE"));
		waitFor(() -> !tc.windowManager.getWindowListByType("MarketWatch").isEmpty());
		// F1 on the first watch row; the order must go out for CL002.
		String status = order("Buy", null, "2450", "1");
		assertTrue(status, status.matches("Order \\d+ sent to NSE."));
		String tranId = status.split(" ")[1];
		// Checked against OREOrders, with the logout in finally so a failure cannot leave the
		// dealer logged in for test n.
		try {
			Connection db = DriverManager.getConnection(DB, "root", "");
			ResultSet rs = db.createStatement().executeQuery("select ClientCode, PlacedBy from OREOrders where TranID = " + tranId);
			assertTrue(rs.next());
			assertEquals("CL002", rs.getString(1));
			assertEquals("DL001", rs.getString(2));
			db.close();
		} finally {
			tc.executeTradingCalls("LOGOUT");
			waitFor(() -> tc.SessionNo == null && tc.tradesReport == null);
		}
	}

	@Test
	public void n_reportsRefreshWithAdvancedFilters() throws Exception {
		MPApplet.ParametersInfo.advanceFilters = true;
		try {
			login("CL001", "pass123", null);
			// The wait ends once login has created the order book object.
			waitFor(() -> tc.pendingOrdersReport != null);
			Map reports = (Map) get(tc, "reportWindows");
			tc.response = null;
			// response is cleared so that only a fresh order book answer ends the next wait.
			tc.executeTradingCalls(TradeAnywhereTradingCalls.ORDER_BOOK);
			waitFor(() -> "PendingOrder".equals(reportName()));
			assertEquals("PendingOrder", reportName());
			for (String menu : new String[] {TradeAnywhereTradingCalls.VAR_MARGIN, TradeAnywhereTradingCalls.COLLATERAL,
					TradeAnywhereTradingCalls.BHAVCOPY}) {
				tc.executeTradingCalls(menu);
				String name = menu.equals(TradeAnywhereTradingCalls.VAR_MARGIN) ? "VARMARGINREPORT"
						: menu.equals(TradeAnywhereTradingCalls.COLLATERAL) ? "COLLATERAL" : "BHAVCOPYREPORT";
				// Also waits for the window to exist, since a menu may open its window for the
				// first time here.
				waitFor(() -> reports.get(name) != null && !((Map) get(reports.get(name), "valuesList")).isEmpty());
				assertTrue(menu, !((Map) get(reports.get(name), "valuesList")).isEmpty());
			}
		} finally {
			// Reset and logout run even when an assertion fails.
			MPApplet.ParametersInfo.advanceFilters = false;
			tc.executeTradingCalls("LOGOUT");
			waitFor(() -> tc.SessionNo == null && tc.tradesReport == null);
		}
	}

	/** The dialog of that class once it shows. */
	private static <T extends java.awt.Window> T showing(Class<T> type) throws Exception {
		// Checks every AWT window up to 200 times, 100 ms apart, and returns the first showing
		// instance of the type. Otherwise it fails after about 20 seconds.
		for (int i = 0; i < 200; i++) {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}
}
