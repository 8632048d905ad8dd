package com.belmebex.broadcast.jfeed.logger;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The feed logger's intraday and market-depth writers (records as UpdateDatabase builds them) on the
 * ticker-plant database stand-in (MariaDB through sqlserver.StandInDriver, stubs/sql loaded by load.sh).
 */
public class PriceUpdaterStandInTest {

	@Test
	public void intradayTicksAndDepthReachTheTickerPlant() throws Exception {
		Class.forName("sqlserver.StandInDriver");
		Connection con = DriverManager.getConnection("jdbc:sqlserver://127.0.0.1:3306;databaseName=TICKERPLANTDATABASE", "sa", "sa");
		con.createStatement().execute("DELETE FROM PriceHistory WHERE ScripCode = 'FEEDTESTEQ'");
		con.createStatement().execute("DELETE FROM NSEIntradayPrices WHERE ScripCode = 'FEEDTESTEQ'");
		PriceUpdater updater = new PriceUpdater(con);
		String call = "{call Price_UpdateNSEIntradayPrices(?,?,?,?,?,?,?,?,?,?,?,?)}".toUpperCase();
		updater.addToBuffer(new String[] { call, "FEEDTESTEQ", "-1", "", "11/12/2026 10:15:00", "101.5", "500", "0", "50750", "0", "5", "0", "0" });
		updater.addToBuffer(new String[] { call, "FEEDTESTEQ", "-1", "", "11/12/2026 10:16:00", "99.5", "800", "500", "80600", "50750", "9", "5", "0" });
		String[] depth = new String[24];
		depth[0] = "{CALL Price_UpdateBSEMarketDepth(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		depth[1] = "500325";
		depth[2] = "";
		depth[3] = "11/12/2026 10:16:00";
		for (int i = 4; i < depth.length; i++)
			depth[i] = String.valueOf(i);
		updater.addToBuffer(depth);
		updater.start();
		try {
			ResultSet rs = null;
			for (int i = 0; i < 100; i++) {
				Thread.sleep(100);
				rs = con.createStatement().executeQuery("SELECT OpenPrice, HighPrice, LowPrice, ClosePrice, TradedQty FROM PriceHistory"
						+ " WHERE Exchange = 'NSE' AND ScripCode = 'FEEDTESTEQ' AND PriceDate = '2026-12-11' AND TradedQty = 800");
				if (rs.next())
					break;
				rs = null;
			}
			assertEquals(101.5, rs.getDouble(1), 0);
			assertEquals(101.5, rs.getDouble(2), 0);
			assertEquals(99.5, rs.getDouble(3), 0);
			assertEquals(99.5, rs.getDouble(4), 0);
			rs = con.createStatement().executeQuery("SELECT SUM(TradedQty) FROM NSEIntradayPrices WHERE ScripCode = 'FEEDTESTEQ'");
			rs.next();
			assertEquals(800, rs.getInt(1));
			for (int i = 0; i < 50; i++) {
				rs = con.createStatement().executeQuery("SELECT BuyRate1, SellQty5 FROM BSEMarketDepth WHERE ScripCode = '500325'");
				if (rs.next())
					break;
				Thread.sleep(100);
			}
			assertEquals(4, rs.getInt(1));
			assertEquals(23, rs.getInt(2));
		} finally {
			updater.stop();
			con.close();
		}
	}
}
