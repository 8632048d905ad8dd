package com.belmebex.mp2kmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;
import com.belmebex.tradeanywhereexe.tradingui.Login;
import com.belmebex.tradeanywhereexe.tradingui.OrderForm;
import com.belmebex.tradeanywhereexe.tradingui.TradeAnywhereTradingCalls;
import com.belmebex.ui.grid.FindTickerWindow;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.grid.SelectSecurityFromServer;
import com.belmebex.ui.grid.Table;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Terminal windows on the shipped terminal settings, pointed at a trading server
 * started as a child JVM from conf/ on a free port (the ticker-plant and trading stand-in
 * databases loaded): snap quote, contract information, BSE scrips, future calculator and the
 * security master behind Select Ticker's Find. Needs a display (xvfb-run).
 */
public class TerminalWindowsTest {
	private static ServerProcess server;
	private static MPApplet app;
	private static final List<String> sessions = new java.util.Vector<String>();

	@BeforeClass
	public static void startServerAndTerminal() throws Exception {
		server = new ServerProcess("terminalwindows").set("TradingEnabled", "true");
		int port = server.start().port();
		String terminal = new String(Files.readAllBytes(new File("conf/tradeanywhere.properties").toPath()))
				.replace("127.0.0.1:8080", "127.0.0.1:" + port).replaceAll("(?m)^USERTCPPORT=.*$", "USERTCPPORT=" + port)
				.replaceAll("(?m)^IMAGESBASE=.*$", "IMAGESBASE=" + new File("conf").getAbsolutePath())
				+ "\nTRADING=true\nBROADCASTFILEPATH=" + new File(server.dir(), "temp").getPath() + "\n";
		File settings = new File(server.dir(), "tradeanywhere.properties");
		Files.write(settings.toPath(), terminal.getBytes());
		MPApplet.loadIni(settings.getPath());
		app = new MPApplet();
		app.exeUserName = "";
		app.exeUserPWD = "";
		app.isApplication = true;
		set(app, "splash", new Splash(new File("conf/images/MP2KSplash.gif").getPath()));
		app.init();
		app.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		if (app != null)
			app.tradingCalls.doLogOutOnClose();
		if (server != null)
			server.stop();
		ServerProcess.removeSessions("ORERMS_V2", sessions);
	}

	private static Object get(Object o, String name) throws Exception {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++)
			Thread.sleep(100);
	}

	@Test
	public void snapQuoteOpensAndShowsTheChosenScrip() throws Exception {
		app.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, app.windowManager.mSnapQuote));
		List windows = app.windowManager.getWindowListByType("SNAPQUOTE");
		assertEquals(1, windows.size());
		MarketDepth snapQuote = (MarketDepth) ((Window) windows.get(0)).getAddedComponent();
		assertTrue(snapQuote.isShowing());

		// the scrip chosen in its ticker panel (TickerPanel hands it to refreshReport)
		snapQuote.refreshReport("NSE", "RELIANCE", null);
		assertEquals(1, app.windowManager.getWindowListByType("SNAPQUOTE").size());
		assertEquals("NSE", snapQuote.exchange);
		assertEquals("RELIANCE", snapQuote.scrip);
	}

	@Test
	public void contractInformationShowsTheScripsDetails() throws Exception {
		// Shift+F7 on the INFY row of an NSE market watch
		app.showContractInformation("NSE", "INFY");
		Window window = app.windowManager.findWindowByName("Contract Information");
		assertNotNull(window);
		Table details = (Table) get(window.getAddedComponent(), "grid");
		assertEquals("AlphaCode", details.getCellValue(0, 0));
		assertEquals("INFY", details.getCellValue(0, 1));
		assertEquals("ISIN Code", details.getCellValue(3, 2));
		assertEquals("INE009A01021", details.getCellValue(3, 3));
		app.windowManager.deleteWindow(window.getWindowHandle());
	}

	@Test
	public void windowsOfOneTitleLeaveNoEntryInTheWindowMenuOnceClosed() throws Exception {
		// two market report windows of one headline
		WindowManager manager = app.windowManager;
		long first = manager.createWindow("Test Headline", "MARKETREPORT");
		long second = manager.createWindow("Test Headline", "MARKETREPORT");
		manager.deleteWindow(first);
		manager.deleteWindow(second);
		for (int i = 0; i < manager.mWindow.getItemCount(); i++)
			assertTrue(!manager.mWindow.getItem(i).getLabel().equals("Test Headline"));
		assertNull(manager.findWindowByName("Test Headline"));
		assertEquals(manager.mWindow.getItemCount(), manager.windowMenuIndex);
	}

	@Test
	public void bseScripIsAddedByCodeAndByName() throws Exception {
		// a BSE scrip code typed in Select Ticker names its scrip and keys its quotes
		assertEquals("INFY", app.getScripID("BSE", "500209"));
		assertEquals("500209", app.getExchangeCode("INFY", "BSE"));
		assertNull(app.getScripID("BSE", "999999"));

		// a BSE name inserted in a market watch is keyed by its scrip code
		app.addUMCKey("TCS", "BSE");
		waitFor(() -> app.getExchangeCode("TCS", "BSE") != null);
		assertEquals("532540", app.getExchangeCode("TCS", "BSE"));
	}

	@Test
	public void bseMarketWatchTakesAScripCodeFromSelectTicker() throws Exception {
		// a new BSE market watch (RELIANCE, INFY, TCS) without its INFY row; it opens after a trading
		// login, as securityMasterIsMadeAtLoginAndFindLooksUpScrips makes before this test (JUnit's order)
		app.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, "BSE"));
		// the window is listed before its grid is added to it
		waitFor(() -> {
			List shown = app.windowManager.getWindowListByType("MARKETWATCH");
			return !shown.isEmpty() && ((Window) shown.get(shown.size() - 1)).getAddedComponent() != null;
		});
		List windows = app.windowManager.getWindowListByType("MARKETWATCH");
		Window window = (Window) windows.get(windows.size() - 1);
		Grid grid = (Grid) window.getAddedComponent();
		grid.selectRow(grid.findTicker("BSE", "INFY", false));
		grid.keyPressed(new KeyEvent(grid, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		assertEquals(-1, grid.findTicker("BSE", "INFY", false));

		// Insert on a row opens Select Ticker on BSE; INFY's code typed there and OK, then a code of no scrip
		for (String code : new String[] { "500209", "999999" }) {
			grid.selectRow(1);
			grid.keyPressed(new KeyEvent(grid, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED));
			SelectSecurityFromServer selectTicker = (SelectSecurityFromServer) get(grid, "gT");
			((TextField) get(selectTicker, "tickerTxt")).setText(code);
			selectTicker.actionPerformed(new ActionEvent(get(selectTicker, "okBtn"), ActionEvent.ACTION_PERFORMED, "OK"));
		}
		// INFY is in the watch and keeps its BSE code
		assertTrue(grid.findTicker("BSE", "INFY", false) > 0);
		assertEquals("500209", app.getExchangeCode("INFY", "BSE"));
		// the code of no scrip is refused and Select Ticker stays open
		assertEquals("ScripCode is not Correct, It can not be added in Market Watch.", get(app.showStatus, "statusMsg"));
		SelectSecurityFromServer selectTicker = (SelectSecurityFromServer) get(grid, "gT");
		assertTrue(selectTicker.isShowing());
		// (the watch stays open: closing a market watch asks whether to save it)
		selectTicker.actionPerformed(new ActionEvent(get(selectTicker, "cancelBtn"), ActionEvent.ACTION_PERFORMED, "Cancel"));
	}

	@Test
	public void selectTickerOfTheMarginOrderFormOpensOnItsExchange() throws Exception {
		// as MarginOrderForm opens it for a scrip search
		SelectSecurityFromServer selectTicker = new SelectSecurityFromServer(app.windowManager.menuFrame,
				app.receiveParams.selectRowURL, "NSE", app.showStatus, 0, 0, 400, 300, false, app,
				app.receiveParams.newDerivativeFeed, app.receiveParams.maxExpiryMonths);
		selectTicker.selectExchange("NSE", false);
		assertEquals("NSE", get(selectTicker, "exchange"));
		selectTicker.dispose();
	}

	@Test
	public void selectTickerGivesTheTradingFormTheOptionsCategoryAndLot() throws Exception {
		// an NSE index option and a stock option chosen in Select Ticker (the lot comes from the market lot service)
		SelectSecurityFromServer selectTicker = new SelectSecurityFromServer(app.windowManager.menuFrame,
				app.receiveParams.selectRowURL, "FONSE^NSE", app.showStatus, 0, 0, 400, 300, false, app,
				app.receiveParams.newDerivativeFeed, app.receiveParams.maxExpiryMonths);
		((Choice) get(selectTicker, "segmentChoice")).add("OPTION");
		((TextField) get(selectTicker, "tickerTxt")).setText("NIFTY");
		selectTicker.setSelectedTicker("NIFTY~O:1-Mon:CE:25000");
		assertTrue(selectTicker.getSelectedTicker(true).endsWith("^OPTIDX^50"));
		((TextField) get(selectTicker, "tickerTxt")).setText("RELIANCE");
		selectTicker.setSelectedTicker("RELIANCE~O:1-Mon:CE:2500");
		assertTrue(selectTicker.getSelectedTicker(true).endsWith("^OPTSTK^250"));
		selectTicker.dispose();
	}

	@Test
	public void futureCalculatorCountsTheDaysToTheExpiry() throws Exception {
		app.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, app.windowManager.mFutureCalculator));
		FutureCalculator calculator = app.futCalculator;
		calculator.txtSymbol.setText("NIFTY");
		calculator.focusLost(new FocusEvent(calculator.txtSymbol, FocusEvent.FOCUS_LOST));
		assertEquals(3, calculator.chcExpDate.getItemCount());
		((TextField) get(calculator, "txtFldSpotVal")).setText("24300");
		((TextField) get(calculator, "txtFldIntRate")).setText("7");
		((TextField) get(calculator, "txtFldDivYield")).setText("0");
		calculator.actionPerformed(new ActionEvent(get(calculator, "btnCalculate"), ActionEvent.ACTION_PERFORMED, "Calculate"));
		double fairValue = Double.parseDouble(((TextField) get(calculator, "txtFldFairVal")).getText());
		assertTrue(fairValue > 24300);
		// the first expiry listed is chosen (a day moves the value by about 4.7)
		long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(calculator.chcExpDate.getSelectedItem(),
				new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("dd-MMM-yy").toFormatter(Locale.ENGLISH)));
		assertEquals(24300 * Math.exp(0.07 / 365 * days), fairValue, 5);
		calculator.dispose();
	}

	@Test
	public void futureCalculatorCountsTheDaysIntoAMonthOfAnotherLength() throws Exception {
		// an expiry on the 15th of the next month whose length differs from this month's
		LocalDate today = LocalDate.now();
		LocalDate expiry = today.plusMonths(1).withDayOfMonth(15);
		while (expiry.lengthOfMonth() == today.lengthOfMonth())
			expiry = expiry.plusMonths(1);
		app.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, app.windowManager.mFutureCalculator));
		FutureCalculator calculator = app.futCalculator;
		calculator.setValues("", expiry.format(new DateTimeFormatterBuilder().appendPattern("dd-MMM-yy")
				.toFormatter(Locale.ENGLISH)).toUpperCase(), "24300");
		((TextField) get(calculator, "txtFldIntRate")).setText("7");
		((TextField) get(calculator, "txtFldDivYield")).setText("0");
		calculator.actionPerformed(new ActionEvent(get(calculator, "btnCalculate"), ActionEvent.ACTION_PERFORMED, "Calculate"));
		double fairValue = Double.parseDouble(((TextField) get(calculator, "txtFldFairVal")).getText());
		// (a day moves the value by about 4.7)
		assertEquals(24300 * Math.exp(0.07 / 365 * ChronoUnit.DAYS.between(today, expiry)), fairValue, 2);
		calculator.dispose();
	}

	@Test
	public void broadcastMessagesAreListedWithTradingCategories() throws Exception {
		// trading message categories set (ParametersInfo.tradingMessageCategories), none for intraday calls
		BroadcastMessages messages = new BroadcastMessages("Broadcast Messages", null, app);
		messages.addTradingCategories("ORDERS");
		messages.addTradingMessages("Order placed: Buy 10 RELIANCE");
		messages.addTradingMessages("Order traded: Buy 10 RELIANCE");
		messages.addIntradayTradingCalls("Buy INFY above 1880", "10:15");
		assertEquals(2, ((List) ((java.util.Map) get(messages, "tradingCategories")).get("Others")).size());
		assertEquals(2, ((List) get(get(messages, "tradingMsgPanel"), "messages")).size());
		assertEquals(1, ((List) get(get(messages, "intradayMsgPanel"), "messages")).size());
		// ORDERS chosen in the trading page's category chooser shows its messages alone
		messages.addTradingMessages("ORDERS$Order traded: Sell 5 INFY");
		java.awt.Choice chooser = (java.awt.Choice) get(messages, "chcTradingCategories");
		chooser.select("ORDERS");
		messages.itemStateChanged(new ItemEvent(chooser, ItemEvent.ITEM_STATE_CHANGED, "ORDERS", ItemEvent.SELECTED));
		assertEquals(1, ((List) get(get(messages, "tradingMsgPanel"), "messages")).size());
		messages.dispose();
	}

	@Test
	public void securityMasterIsMadeAtLoginAndFindLooksUpScrips() throws Exception {
		TradeAnywhereTradingCalls tc = (TradeAnywhereTradingCalls) app.tradingCalls;
		assertNull(tc.secMasterMap);
		tc.login("CL001", "pass123");
		Login window = (Login) get(tc, "loginWindow");
		assertTrue(window.isSecurityMasterDownload());
		((TextField) get(window, "txtFldLogin")).setText("CL001");
		((TextField) get(window, "txtFldPassword")).setText("pass123");
		window.actionPerformed(new ActionEvent(get(window, "buttLogin"), ActionEvent.ACTION_PERFORMED, "Login"));
		waitFor(() -> tc.SessionNo != null);
		sessions.add(tc.SessionNo);
		assertNotNull(tc.secMasterMap);

		// Select Ticker's Find on BSE by scrip code
		FindTickerWindow find = new FindTickerWindow(new Frame(), app.receiveParams.selectRowURL, "BSE", "500209", false, app, "",
				false, "ScripCode", true, "CASH");
		Table found = (Table) get(find, "grid");
		assertEquals("INFY", found.getCellValue(1, 1));
		assertEquals("500209", found.getCellValue(1, 3));
		find.dispose();

		// the BSE order form's price steps by INFY's tick size (0.05) from that master
		tc.openOrderForm("Buy", "INFY", "BSE", "1875.00", "1");
		OrderForm form = tc.tradingOrderForm;
		form.keyPressed(new KeyEvent(form.gettxtPrice(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_UP,
				KeyEvent.CHAR_UNDEFINED));
		assertEquals("1875.05", form.gettxtPrice().getText());
		tc.windowManager.disposeOrderForm();
	}
}
