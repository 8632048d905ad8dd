package com.belmebex.tradeanywhere.services;

import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

import com.belmebex.util.ConnectionPool;
import com.belmebex.util.StringParser;

/**
 * The market watch template seeded for every user (user *, "Sensex Stocks") loads from the ticker-plant
 * database stand-in into all the parts the terminal reads from it
 * (flag|tickers|exchange|exchange codes|columns...), with the BSE codes that the feed carries.
 */
public class SharedMarketWatchTest {

	@Test
	public void seededTemplateOpens() throws Exception {
		ConnectionPool pool = new ConnectionPool("jdbc:sqlserver://127.0.0.1:3306;databaseName=TICKERPLANTDATABASE", "sa", "sa",
				"sqlserver.StandInDriver", 1, 1);
		pool.openConnections();
		String reply = ServiceCall.call(new LoadMWatch(), pool, new Hashtable(), "userID", "CL001", "Template_Name", "Sensex Stocks");
		// The reply starts at the tickers. The "1|" puts a flag in front so the parts match the
		// terminal's order: info[1] tickers, info[2] exchange, info[3] exchange codes, info[4]
		// columns.
		String[] info = new StringParser().parseString("1|" + reply, "|");
		// BSE!500325 is the BSE code given for RELIANCE in the exchange codes part.
		assertTrue(reply, info.length > 4 && info[3].contains("BSE!500325") && info[4].length() > 0);
	}
}
