/*
 * Calls dealer and statistics services directly through ServiceCall with a globals table that
 * holds two initialized execution classes, against the seeded ORE database. setUp adds client
 * SI001, not yet mapped to a dealer, an active session SITEST1 for dealer DL001 and five trades
 * for CL002. tearDown deletes those rows and the active-client row that addClientToDealer creates.
 * The tests share this database state, so a search after the mapping test also finds SI001.
 */
package com.belmebex.tradeanywhere.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;

/**
 * Dealer and statistics services answering from the ORE database stand-in (MariaDB through
 * sqlserver.StandInDriver, stubs/sql loaded by stubs/sql/load.sh), with the execution classes set up
 * as the server registers them. Uses the seeded dealer DL001 and its clients CL001 and CL002.
 */
public class ClientServicesStandInTest {

	/**
	 * Direct JDBC URL for seeding and checking rows, separate from the jdbc:sqlserver URL given to
	 * the executions.
	 */
	private static final String DB = "jdbc:mariadb://127.0.0.1:3306/ORERMS_V2";

	/**
	 * Its "ExecutionClasses" entry maps each execution's full class name to its initialized
	 * instance; every service call gets this table.
	 */
	private static Hashtable globals = new Hashtable();

	@BeforeClass
	public static void setUp() throws Exception {
		Hashtable executions = new Hashtable();
		// Both classes are named TradeAnywhereExecution in different packages; keying by full
		// class name keeps them apart.
		for (FinalExecution execution : new FinalExecution[] { new com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereExecution(),
				new com.belmebex.powertrade.tradingcontrol.TradeAnywhereExecution() }) {
			Hashtable settings = new Hashtable();
			// The executions reach the same database through the sqlserver URL and the driver
			// class named in DBDriver.
			settings.put("TradingDBConnection", "jdbc:sqlserver://127.0.0.1:3306;databaseName=ORERMS_V2");
			settings.put("DBDriver", "sqlserver.StandInDriver");
			settings.put("TradingDBUser", "sa");
			settings.put("TradingDBPassword", "sa");
			// An execution that fails to initialize fails the whole class setup.
			assertTrue(execution.initialize(settings));
			executions.put(execution.getClass().getName(), execution);
		}
		globals.put("ExecutionClasses", executions);

		Connection db = DriverManager.getConnection(DB, "root", "");
		Statement st = db.createStatement();
		// Deleting before inserting lets setUp run again after a run that never reached tearDown.
		st.executeUpdate("delete from dealerclientmaster where clientcode = 'SI001'");
		st.executeUpdate("delete from OREClientMaster where ClientCode = 'SI001'");
		st.executeUpdate("insert into OREClientMaster (ClientCode, LoginName, ClientName, ClientType, Password) "
				+ "values ('SI001', 'standin1', 'Stand-in Client', 'C', ore_hash('standin1', 'x'))");
		// replace into overwrites an earlier SITEST1 row; the session is active and belongs to
		// DL001.
		st.executeUpdate("replace into ORESessions (SessionNo, LoginName, ClientCode, Source, LoginTime, IsActive) "
				+ "values ('SITEST1', 'DL001', 'DL001', 2, now(), 1)");
		st.executeUpdate("delete from ORETrades where ExchangeTradeID like 'SITEST%'");
		// CL002's trades: on the first day NSE buys of 10 and 5 at 100 (1,500) and a BSE sell of 2
		// at 2500 (5,000); on the next day an NSE sell of 15 at 110 (1,650); and one sell of 1 at
		// 110 on a day outside the queried range.
		st.executeUpdate("insert into ORETrades (TranID, ExchangeTradeID, ClientCode, Exchange, Scrip, BuySell, Qty, Price, TradeTime) values "
				+ "(0, 'SITEST1', 'CL002', 'NSE', 'INFYEQ', 'B', 10, 100, '2026-11-02 10:00:00'), "
				+ "(0, 'SITEST2', 'CL002', 'NSE', 'INFYEQ', 'B', 5, 100, '2026-11-02 11:00:00'), "
				+ "(0, 'SITEST3', 'CL002', 'BSE', '500325', 'S', 2, 2500, '2026-11-02 12:00:00'), "
				+ "(0, 'SITEST4', 'CL002', 'NSE', 'INFYEQ', 'S', 15, 110, '2026-11-03 10:00:00'), "
				+ "(0, 'SITEST5', 'CL002', 'NSE', 'INFYEQ', 'S', 1, 110, '2026-11-09 10:00:00')");
		db.close();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Connection db = DriverManager.getConnection(DB, "root", "");
		Statement st = db.createStatement();
		// Removes the active-client row that addClientToDealerMapsTheClientAndMakesItActive
		// creates.
		st.executeUpdate("delete from GlobalDealerActiveClientMap where sessionnumber = 'SITEST1'");
		st.executeUpdate("delete from dealerclientmaster where clientcode = 'SI001'");
		st.executeUpdate("delete from OREClientMaster where ClientCode = 'SI001'");
		st.executeUpdate("delete from ORESessions where SessionNo = 'SITEST1'");
		st.executeUpdate("delete from ORETrades where ExchangeTradeID like 'SITEST%'");
		db.close();
	}

	/**
	 * The pairs alternate parameter name and value.
	 */
	private static String call(BaseServices service, String... pairs) throws Exception {
		return ServiceCall.call(service, null, globals, pairs);
	}

	@Test
	public void searchClientPagesThroughTheDealersClients() throws Exception {
		// Expected rows join their fields with '$' and end with '#'.
		String cl001 = "CL001$First Client$CL001|CL001BSE,DEL~CL001FO,MAR~CL001NSE,DEL$IN300001$AR001$NA$9000000001$client1@localhost#";
		String cl002 = "CL002$Second Client$CL002|CL002NSE,DEL$IN300001$AR002$NA$9000000002$client2@localhost#";
		// Without MaxRows, both of DL001's clients come back in client-code order.
		assertEquals(cl001 + cl002, call(new SearchClient(), "SearchString", "CL", "SearchMode", "ClientCode", "RequestedBy", "DL001"));
		// With MaxRows 1, OriginalString and Direction N give the row after CL001; Direction P
		// gives the row before CL002.
		assertEquals(cl002, call(new SearchClient(), "SearchString", "CL", "SearchMode", "ClientCode", "MaxRows", "1", "RequestedBy",
				"DL001", "OriginalString", "CL001", "Direction", "N"));
		assertEquals(cl001, call(new SearchClient(), "SearchString", "CL", "SearchMode", "ClientCode", "MaxRows", "1", "RequestedBy",
				"DL001", "OriginalString", "CL002", "Direction", "P"));
		assertEquals(cl002, call(new SearchClient(), "SearchString", "Sec", "SearchMode", "ClientName", "RequestedBy", "DL001"));
		// CL001 as requester has no client CL002, so the no-match text comes back.
		assertEquals("No Matching Clients", call(new SearchClient(), "SearchString", "CL002", "SearchMode", "ClientCode", "RequestedBy",
				"CL001"));
	}

	@Test
	public void addClientToDealerMapsTheClientAndMakesItActive() throws Exception {
		// NOSESSION is no active session, so the request is refused and the following search still
		// finds no SI client.
		assertEquals("Session expired, please login again.", call(new AddClientToDealer(), "requestedby", "DL001", "loginName",
				"standin1", "sessionNo", "NOSESSION", "source", "2"));
		assertEquals("No Matching Clients", call(new SearchClient(), "SearchString", "SI", "RequestedBy", "DL001"));

		// With the active session SITEST1, the client with login name standin1 is mapped to DL001;
		// the reply ends with the client code.
		assertEquals("Success#Client mapped to dealer DL001$SI001", call(new AddClientToDealer(), "requestedby", "DL001", "loginName",
				"standin1", "sessionNo", "SITEST1", "source", "2"));
		assertTrue(call(new SearchClient(), "SearchString", "SI", "RequestedBy", "DL001").startsWith("SI001$Stand-in Client$"));
		Connection db = DriverManager.getConnection(DB, "root", "");
		ResultSet rs = db.createStatement().executeQuery(
				"select clientcode from GlobalDealerActiveClientMap where globaldealercode = 'DL001' and sessionnumber = 'SITEST1'");
		assertTrue(rs.next());
		assertEquals("SI001", rs.getString(1));
		db.close();
	}

	@Test
	public void tradeSummaryTotalsTradesPerDayAndExchange() throws Exception {
		// The authorized user id is built at run time by reversing the literal.
		String key = new StringBuilder("ACCESS_KEY_PLACEHOLDER_1").reverse().toString();
		assertTrue(call(new GetStatistics(), "userid", "someone", "from_date", "01/11/2026", "to_date", "05/11/2026")
				.startsWith("User not authorized"));

		String page = call(new GetStatistics(), "userid", key, "from_date", "01/11/2026", "to_date", "05/11/2026");
		assertTrue(page, page.startsWith("<html>"));
		// Days are listed latest first.
		assertTrue(page, page.indexOf("Data For &nbsp;2026-11-3 ") < page.indexOf("Data For &nbsp;2026-11-2 "));
		// Cells are exchange, day, buy count, sell count, buy value, sell value and total. The
		// grand total counts the out-of-range sell out: buys 1,500, sells 5,000 + 1,650 = 6,650,
		// total 8,150.
		String[] nse2 = { "NSE", "2026-11-2", "2", "0", "1,500.00", "0.00", "1,500.00" };
		String[] bse2 = { "BSE", "2026-11-2", "0", "1", "0.00", "5,000.00", "5,000.00" };
		String[] grand = { "Grand Total", "-", "2", "2", "1,500.00", "6,650.00", "8,150.00" };
		for (String[] row : new String[][] { nse2, bse2, grand }) {
			StringBuilder cells = new StringBuilder();
			for (String cell : row)
				cells.append("<span class=\"style11\">" + cell + "</span></td><td  align='right' valign='middle' nowrap bgcolor=\"#efefef\"> ");
			// Cutting at the last closing tag makes the expected text end with the last cell's
			// value, whatever markup follows it on the page.
			String expected = cells.substring(0, cells.lastIndexOf("</span></td>"));
			assertTrue(expected + " in " + page, page.contains(expected));
		}
		assertTrue(page.endsWith("</table>"));
	}

	@Test
	public void tradeSummaryCountsTheTradesOfTheToDate() throws Exception {
		String key = new StringBuilder("ACCESS_KEY_PLACEHOLDER_1").reverse().toString();
		// When the to-date equals the from-date, trades on that day are still counted, so the day
		// appears with its rows.
		String page = call(new GetStatistics(), "userid", key, "from_date", "03/11/2026", "to_date", "03/11/2026");
		assertTrue(page, page.contains("Data For &nbsp;2026-11-3 "));
		assertTrue(page, page.indexOf("No Record Found") < 0);
	}
}
