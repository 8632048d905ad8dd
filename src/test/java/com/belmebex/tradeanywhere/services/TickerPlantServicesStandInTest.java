/*
 * Runs ticker-plant service classes the way the server would, each on a GET request built by
 * ServiceCall, against one connection pool to TICKERPLANTDATABASE, and asserts on the reply
 * bodies. The pool is static and shared by every test. Each call makes a new service object and a
 * new empty globals table, so only the database carries state from one call to the next. Several
 * tests save rows under one user and then read or delete them within the same method. After the
 * pool is closed, the class teardown deletes that user's alert and last-saved-template rows
 * through a direct JDBC connection.
 */
package com.belmebex.tradeanywhere.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.util.ConnectionPool;

/**
 * TickerPlantServices answering from the ticker-plant database stand-in (MariaDB through
 * sqlserver.StandInDriver, stubs/sql loaded by stubs/sql/load.sh), set up as Services does.
 */
public class TickerPlantServicesStandInTest {

	/**
	 * User id for every saving call. closePool deletes by the same id written as a literal, so the
	 * two must change together.
	 */
	private static final String USER = "STANDINTEST";

	private static ConnectionPool pool;

	@BeforeClass
	public static void openPool() throws Exception {
		// The pool reaches the database through the driver class sqlserver.StandInDriver, with a
		// jdbc:sqlserver URL naming TICKERPLANTDATABASE.
		pool = new ConnectionPool("jdbc:sqlserver://127.0.0.1:3306;databaseName=TICKERPLANTDATABASE", "sa", "sa",
				"sqlserver.StandInDriver", 2, 1);
		// Opened once before the first test; if this throws, no test of the class runs.
		pool.openConnections();
	}

	@AfterClass
	public static void closePool() throws Exception {
		pool.closeAll();
		// Cleanup bypasses the now closed pool and connects to the same database with the mariadb
		// URL, deleting the test user's rows so the next run starts without them.
		java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/TICKERPLANTDATABASE", "root", "");
		db.createStatement().executeUpdate("delete from MP2k_Alerts where Userid = 'STANDINTEST'");
		db.createStatement().executeUpdate("delete from MP2K_LastSavedTemplate where Userid = 'STANDINTEST'");
		db.close();
	}

	/**
	 * A new Hashtable per call keeps any globals a service stores from reaching another call.
	 */
	private static String call(BaseServices service, String... pairs) throws Exception {
		return ServiceCall.call(service, pool, new Hashtable(), pairs);
	}

	@Test
	public void chartDataGivesEodBarsOldestFirst() throws Exception {
		// numOfDataPoints=4 with unCompressed=true asks for four daily bars as plain CSV, so the
		// reply holds a header line plus four rows, five lines in all.
		String all = call(new ChartData(), "Scrip", "RELIANCE", "Exchange", "NSE", "numOfDataPoints", "4", "ChartType", "D",
				"unCompressed", "true");
		String[] lines = all.trim().split("\n");
		assertEquals("PriceDate,OpenPrice,HighPrice,LowPrice,ClosePrice,TradedQty,NoOfTrades,TradedValue", lines[0]);
		assertEquals(5, lines.length);
		// Each row starts with PriceDate, so comparing the first and last rows as strings checks
		// that the oldest bar comes first.
		assertTrue(lines[1].compareTo(lines[4]) < 0);

		// StartDate is the first 14 characters of the second bar. The expected reply lists only
		// the two bars after it, so that bar itself is not returned. Without unCompressed the rows
		// come framed by $Success, $StartData and $EndData.
		String since = call(new ChartData(), "Scrip", "RELIANCE", "Exchange", "NSE", "ChartType", "D", "StartDate",
				lines[2].substring(0, 14));
		assertEquals("$Success\n$StartData\n" + lines[3] + "\n" + lines[4] + "\n$EndData\n", since);
	}

	@Test
	public void expiryDatesStrikesAndMarketLots() throws Exception {
		// Expiry dates come back joined by '~', and three are expected for NIFTY.
		String[] expiries = call(new GetExpiryDates(), "symbol", "NIFTY", "Exchange", "NSE").split("~");
		assertEquals(3, expiries.length);
		// Strikes come one per line; the Month values 1-Mon and 2-Mon give different strike sets.
		assertEquals("25000.00\n25500.00\n", call(new GetStrikePrices(), "Security", "NIFTY", "Exchange", "NSE", "Month", "1-Mon",
				"Type", "CE"));
		assertEquals("26000.00\n", call(new GetStrikePrices(), "Security", "NIFTY", "Exchange", "NSE", "Month", "2-Mon", "Type", "CE"));
		// A '~F:1-MON' suffix asks for the futures contract, whose lot differs from the plain
		// equity's lot of 1. An unknown security gets a plain message instead of the $success^
		// form.
		assertEquals("$success^250", call(new GetMarketLot(), "Security", "RELIANCE~F:1-MON", "Exchange", "NSE"));
		assertEquals("$success^1", call(new GetMarketLot(), "Security", "RELIANCE", "Exchange", "NSE"));
		assertEquals("No data found\n", call(new GetMarketLot(), "Security", "NOSUCH", "Exchange", "NSE"));
	}

	@Test
	public void streamerLoginChecksUserAndPassword() throws Exception {
		// The second call differs only in letter case, so the password check is case-sensitive.
		assertEquals("Successful", call(new StreamerLogin(), "userID", "DEMO", "password", "demo"));
		assertEquals("UserID/Password supplied are not correct.", call(new StreamerLogin(), "userID", "DEMO", "password", "Demo"));
	}

	@Test
	public void marketWatchSavedIsLoadedAndListed() throws Exception {
		// The list grows by '^INFY' until it reaches 4500 characters: 12 + 5 × 898 = 4502. A saved
		// list longer than 4500 characters must therefore come back whole.
		StringBuilder tickers = new StringBuilder("RELIANCE^TCS");
		while (tickers.length() < 4500)
			tickers.append("^INFY");
		call(new SaveMWatch(), "userID", USER, "Template_Name", "Watch 1", "ExchangeName", "BSE", "Tickers_List", tickers.toString(),
				"Columns_List", "LTP,Change", "Triggers_List", "T1", "Font", "Dialog");
		// LoadMWatch answers with '|'-separated fields. The third field holds one entry per
		// distinct ticker, sorted (INFY, RELIANCE, TCS), although INFY appears hundreds of times
		// in the list.
		assertEquals(tickers + "|BSE|INFY^INFY^BSE!500209^NSE!INFYEQ#RELIANCE^RELIANCE^BSE!500325^NSE!RELIANCEEQ#"
				+ "TCS^TCS^BSE!532540^NSE!TCSEQ#|LTP,Change|T1||Dialog",
				call(new LoadMWatch(), "userID", USER, "Template_Name", "Watch 1"));
		assertTrue(call(new ListMWatches(), "userID", USER).contains("Watch 1^"));
		assertEquals("INFY^INFY^BSE!500209^NSE!INFYEQ#", call(new GetUMC(), "tickerList", "INFY"));
		assertEquals("$Error", call(new GetUMC(), "tickerList", "NOSUCH"));
		// LoadAllMWatches puts '@' between fields and ends the watch with '$'.
		assertEquals("Watch 1@BSE@" + tickers + "@LTP,Change@@T1@$", call(new LoadAllMWatches(), "userID", USER));
		// The delete services read userId and template_Name, spelled differently from the save
		// service's parameters.
		assertEquals("0^Market watch Watch 1 deleted successfully.", call(new DeleteMWatch(), "userId", USER, "template_Name", "Watch 1"));
		assertTrue(!call(new ListMWatches(), "userID", USER).contains("Watch 1^"));
		// Deleting a watch that no longer exists answers with code 1 instead of 0.
		assertTrue(call(new DeleteMWatch(), "userId", USER, "template_Name", "Watch 1").startsWith("1^"));
	}

	@Test
	public void profilesAreListedInAnOkResponse() throws Exception {
		// ServiceCall.reply keeps the HTTP status line and headers, so both the status and the
		// body after the blank line are checked.
		String reply = ServiceCall.reply(new ListProfiles(), pool, new Hashtable(), "userID", USER);
		assertTrue(reply, reply.startsWith("HTTP/1.0 200 OK\r\n"));
		assertTrue(reply, reply.endsWith("\r\n\r\nSensex Stocks^\n"));
	}

	@Test
	public void layoutsSavedAreLoadedBack() throws Exception {
		call(new SaveAlert(), "userID", USER, "Name", "High", "isFilter", "0", "alertString", "RELIANCE>1400");
		// The saved alert string comes back ending in '#'.
		assertEquals("RELIANCE>1400#", call(new LoadAlerts(), "userID", USER).trim());

		call(new SaveChartPage(), "userID", USER, "PageName", "Page 1", "PageString", "NSE.TCS.EOD|Candle");
		// The page is deleted at once, so LoadChartPage then finds nothing for the user and gives
		// $Error.
		assertEquals("0^Chart page Page 1 deleted successfully.", call(new DeleteChartPage(), "userId", USER, "template_Name", "Page 1"));
		assertEquals("$Error", call(new LoadChartPage(), "userID", USER).trim());

		call(new SaveChartTemplate(), "userID", USER, "TemplateName", "T1", "template", "Chart", "ChartString", "RSI(14)");
		assertEquals("T1^\n", call(new ListChartTemplates(), "UserId", USER, "template", "Chart"));
		// Listing with template=0 instead of Chart finds nothing, so templates are listed by their
		// template value.
		assertEquals("$Error\n", call(new ListChartTemplates(), "UserId", USER, "template", "0"));
		assertEquals("0^Chart template T1 deleted successfully.", call(new DeleteChartTemplate(), "userId", USER, "template_Name", "T1"));
		assertEquals("$Error\n", call(new ListChartTemplates(), "UserId", USER, "template", "Chart"));

		call(new SaveDesktop(), "userID", USER, "dataString", "Grid1;Chart2");
		assertEquals("Grid1;Chart2", call(new LoadDesktop(), "userID", USER));
	}

	@Test
	public void contractSearchWithoutExpiryListsEveryExpiry() throws Exception {
		// Expiry=0 and an absent Expiry must give the same reply, which lists contracts of every
		// expiry.
		String all = call(new SearchMultipleContracts(), "SearchString", "NIFTY", "Exchange", "FONSE", "Expiry", "0", "Type", "A");
		assertTrue(all, all.startsWith("NIFTY~"));
		assertEquals(all, call(new SearchMultipleContracts(), "SearchString", "NIFTY", "Exchange", "FONSE", "Type", "A"));
	}
}
