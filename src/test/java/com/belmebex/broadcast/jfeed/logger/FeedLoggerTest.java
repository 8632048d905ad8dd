package com.belmebex.broadcast.jfeed.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.nio.file.Files;
import java.util.StringTokenizer;

import org.junit.Test;

public class FeedLoggerTest {

	/** A BSE quote (packet type 8: LTP, High, Low, Open, Close, ...) as the server's feed sends it. */
	private static final String QUOTE = "1^8^12/12/2026 10:15:00^999901^2450.5^2460^2440^2445^2448^2450^2451^100^200^12345^";

	private FeedLogger start(File dir, String outputType, String extra) throws Exception {
		File props = new File(dir, "FeedLogger.properties");
		String text = new String(Files.readAllBytes(new File("conf/FeedLogger.properties").toPath()), "ISO-8859-1");
		text = text.replaceAll("(?m)^OUTPUTTYPE=.*$", "OUTPUTTYPE=" + outputType)
				.replaceAll("(?m)^UPDATEPATH=.*$", "UPDATEPATH=" + dir.getPath().replace("\\", "/")) + extra;
		Files.write(props.toPath(), text.getBytes("ISO-8859-1"));
		FeedLogger logger = new FeedLogger(props.getPath());
		logger.setProperties();
		logger.initLogType();
		logger.OnConnect("");
		return logger;
	}

	@Test
	public void quotesAreWrittenToFiles() throws Exception {
		File dir = Files.createTempDirectory("feedlogs").toFile();
		FeedLogger logger = start(dir, "2", "");
		logger.feedProcessor.quoteArrived(new StringTokenizer(QUOTE, "^", true), false, false);
		String[] files = dir.list((d, name) -> name.endsWith(".BSE.csv"));
		assertEquals(2, files.length);
		for (String f : files) {
			String text = new String(Files.readAllBytes(new File(dir, f).toPath()));
			assertTrue(f + ": " + text, text.contains("2450.5"));
		}
	}

	/** Output 1: the current price row and the intraday tick reach the ticker plant tables of the stand-in. */
	@Test
	public void quotesAreWrittenToTheTickerPlant() throws Exception {
		String url = "jdbc:sqlserver://127.0.0.1:3306;databaseName=TICKERPLANTDATABASE";
		Class.forName("sqlserver.StandInDriver");
		try (Connection db = DriverManager.getConnection(url, "root", "")) {
			FeedLogger logger = start(Files.createTempDirectory("feedlogs").toFile(), "1",
					"\nDBUPDATEDELAY=1\nTickerPlantDBConnection=" + url + "\nTickerPlantDBUser=root\nTickerPlantDBPassword=\n");
			logger.feedProcessor.quoteArrived(new StringTokenizer(QUOTE, "^", true), false, false);
			String current = null, intraday = null;
			for (int i = 0; i < 50 && (current == null || intraday == null); i++) {
				Thread.sleep(100);
				current = value(db, "SELECT LastTradePrice FROM BSECURRENTPRICES WHERE ScripCode='999901'");
				intraday = value(db, "SELECT TotalTradedQty FROM BSEIntradayPrices WHERE ScripCode='999901'");
			}
			assertEquals("2450.5", current);
			assertEquals("12345", intraday);
		} finally {
			try (Connection db = DriverManager.getConnection(url, "root", "")) {
				db.createStatement().execute("DELETE FROM BSECURRENTPRICES WHERE ScripCode='999901'");
				db.createStatement().execute("DELETE FROM BSEIntradayPrices WHERE ScripCode='999901'");
			}
		}
	}

	private static String value(Connection db, String sql) throws Exception {
		ResultSet rs = db.createStatement().executeQuery(sql);
		return rs.next() ? rs.getString(1) : null;
	}
}
