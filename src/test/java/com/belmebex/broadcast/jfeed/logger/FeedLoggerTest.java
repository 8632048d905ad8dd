package com.belmebex.broadcast.jfeed.logger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.nio.file.Files;
import java.io.StringWriter;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belmebex.broadcast.datafeed.Delay;
import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;

public class FeedLoggerTest {

	/** A BSE quote (packet type 8: LTP, High, Low, Open, Close, ...) as the server's feed sends it. */
	private static final String QUOTE = "1^8^12/12/2026 10:15:00^999901^2450.5^2460^2440^2445^2448^2450^2451^100^200^12345^";

	/** NSE market depth (packet type 1: five levels of BestBuyRate, BestBuyQty, BuyOrders, BuyFlag, BestSellRate, BestSellQty, SellOrders, SellFlag). */
	private static final String DEPTH = "4^1^12/12/2026 10:15:00^999902^5^" + "2450.40^1200^3^^2450.60^800^4^^".repeat(5);

	/** An NSE futures quote (packet type 5: Instrument, OptionType, ExpiryDate, StrikePrice, MarketType, Open, High, Low, Close, LTP, ..., OpenInterest, ...). */
	private static final String FUTURES = "4^5^12/12/2026 10:15:00^999903^F:1-Mon^FUTSTK^XX^^0^^2447^2466^2441.5^2443.1^2462.40^^^1875000^^21500000^";

	private static final String TICKERPLANT = "jdbc:sqlserver://127.0.0.1:3306;databaseName=TICKERPLANTDATABASE";

	@BeforeClass
	public static void driver() throws Exception {
		Class.forName("sqlserver.StandInDriver");
	}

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

	/** Output 2: a hundred logged packets leave the feed thread that delivered them uninterrupted. */
	@Test
	public void loggingLeavesTheFeedThreadUninterrupted() throws Exception {
		FeedLogger logger = start(Files.createTempDirectory("feedlogs").toFile(), "2", "");
		for (int i = 0; i < 50; i++)
			logger.feedProcessor.quoteArrived(new StringTokenizer(QUOTE, "^", true), false, false);
		assertFalse(Thread.interrupted());
	}

	/** Output 2 in fixed width: a futures quote goes to the futures source's file in the futures source's widths. */
	@Test
	public void futuresAreWrittenInTheirOwnWidths() throws Exception {
		File dir = Files.createTempDirectory("feedlogs").toFile();
		FeedLogger logger = start(dir, "2", "\nFIXEDWIDTH=true\nISFANDO=true\nFILEOUTPUT=3\nOUTPUTFIELDS-3=NSEFO^LTP,11^OpenInterest,12\n");
		logger.feedProcessor.quoteArrived(new StringTokenizer(FUTURES, "^", true), true, false);
		String[] files = dir.list((d, name) -> name.matches("\\d{14}\\.NSEFO\\.csv"));
		assertEquals(1, files.length);
		String text = new String(Files.readAllBytes(new File(dir, files[0]).toPath()));
		assertTrue(text, text.contains("2462.40    21500000    "));
	}

	/** Output 2 with the INTRADAYPRICES line misspelt: the quote that cannot be handled leaves an error in the log. */
	@Test
	public void aQuoteThatFailsIsLogged() throws Exception {
		File props = new File(Files.createTempDirectory("feedlogs").toFile(), "FeedLogger.properties");
		start(props.getParentFile(), "2", "");
		Files.write(props.toPath(), new String(Files.readAllBytes(props.toPath()), "ISO-8859-1").replace("INTRADAYPRICES=", "INTRADAYPRICE=")
				.getBytes("ISO-8859-1"));
		FeedLogger logger = new FeedLogger(props.getPath());
		logger.setProperties();
		logger.initLogType();
		logger.OnConnect("");
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger(FeedLogger.class).addAppender(appender);
		try {
			logger.feedProcessor.quoteArrived(new StringTokenizer(QUOTE, "^", true), false, false);
		} finally {
			Logger.getLogger(FeedLogger.class).removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().startsWith("ERROR - Error while updating the quote"));
	}

	/** Output 1: the current price row and the intraday tick reach the ticker plant tables of the stand-in. */
	@Test
	public void quotesAreWrittenToTheTickerPlant() throws Exception {
		try (Connection db = DriverManager.getConnection(TICKERPLANT, "root", "")) {
			FeedLogger logger = startOnTheTickerPlant();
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
			try (Connection db = DriverManager.getConnection(TICKERPLANT, "root", "")) {
				db.createStatement().execute("DELETE FROM BSECURRENTPRICES WHERE ScripCode='999901'");
				db.createStatement().execute("DELETE FROM BSEIntradayPrices WHERE ScripCode='999901'");
				db.createStatement().execute("DELETE FROM PriceHistory WHERE Exchange='BSE' AND ScripCode='999901'");
			}
		}
	}

	/** Output 1: NSE market depth reaches its table with the order counts of the feed. */
	@Test
	public void nseDepthIsWrittenWithItsOrderCounts() throws Exception {
		try (Connection db = DriverManager.getConnection(TICKERPLANT, "root", "")) {
			startOnTheTickerPlant().feedProcessor.mdepthArrived(new StringTokenizer(DEPTH, "^", true), false);
			String orders = null;
			for (int i = 0; i < 50 && orders == null; i++) {
				Thread.sleep(100);
				orders = value(db, "SELECT CONCAT(BuyRate1, ' ', BuyOrders1, ' ', SellOrders5) FROM NSEMarketDepth WHERE ScripCode='999902'");
			}
			assertEquals("2450.4 3 4", orders);
		} finally {
			try (Connection db = DriverManager.getConnection(TICKERPLANT, "root", "")) {
				db.createStatement().execute("DELETE FROM NSEMarketDepth WHERE ScripCode='999902'");
			}
		}
	}

	/** Output 3: the packets that come over UDP go on to OUTPUTADDRESS:OUTPUTPORT as they came, also after a reconnect. */
	@Test
	public void packetsAreSentOnOverUdp() throws Exception {
		ServerProcess server = new ServerProcess("feedloggerudp").start();
		DatagramSocket output = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		FeedLogger logger = null;
		try {
			logger = start(Files.createTempDirectory("feedlogs").toFile(), "3", "\nPROTOCOL=UDP\nDELAY=\nSERVERPORT=" + server.port()
					+ "\nSERVERUDPPORT=" + ServerProcess.freeUdpPort() + "\nOUTPUTPORT=" + output.getLocalPort() + "\n");
			logger.initializeConnection();
			logger.connect();
			assertTrue(relayed(server, output, "1^" + QUOTE));
			logger.OnError("reconnect");
			assertTrue(relayed(server, output, "1^" + QUOTE.replace("2450.5", "2451.5")));
		} finally {
			if (logger != null) {
				logger.feedProcessor.setControlEventInterface(null);
				logger.feedProcessor.disconnect();
			}
			output.close();
			server.stop();
		}
	}

	/** DELAY with two sources: a packet of the second source comes out once its delay is over. */
	@Test
	public void delayedPacketsOfTheSecondSourceAreReleased() throws Exception {
		Delay delay = new Delay("1,1,BSE,4,1,NSE");
		byte[] packet = framed("1^" + DEPTH).getBytes("ISO-8859-1");
		assertTrue(delay.storePacket(packet));
		Thread.sleep(1100);
		assertArrayEquals(packet, delay.getPacket());
		assertEquals("NSE", delay.getDelayGroup());
	}

	/** DELAY with a source held back zero seconds: its packet comes out at once. */
	@Test
	public void packetsOfASourceWithNoDelayAreReleasedAtOnce() throws Exception {
		Delay delay = new Delay("4,0,NSE,1,1,BSE");
		byte[] packet = framed("1^" + DEPTH).getBytes("ISO-8859-1");
		assertTrue(delay.storePacket(packet));
		assertArrayEquals(packet, delay.getPacket());
		assertEquals("NSE", delay.getDelayGroup());
	}

	private FeedLogger startOnTheTickerPlant() throws Exception {
		return start(Files.createTempDirectory("feedlogs").toFile(), "1",
				"\nDBUPDATEDELAY=1\nTickerPlantDBConnection=" + TICKERPLANT + "\nTickerPlantDBUser=root\nTickerPlantDBPassword=\n");
	}

	/** A packet as the exchange feed frames it: its body between 0x19 and 0x1A, after the body's length. */
	private static String framed(String body) {
		return "\u0019" + body.length() + "^" + body + "\u001a";
	}

	/** Sends the packet to the server as the exchange feed does until it comes out at the output as it went in. */
	private static boolean relayed(ServerProcess server, DatagramSocket output, String body) throws Exception {
		String packet = framed(body);
		byte[] data = ("*^*^*^1.1!999901^" + packet).getBytes("ISO-8859-1");
		byte[] received = new byte[2048];
		output.setSoTimeout(250);
		try (DatagramSocket feed = new DatagramSocket()) {
			for (int i = 0; i < 80; i++) {
				feed.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), server.receivePort()));
				try {
					while (true) {
						DatagramPacket d = new DatagramPacket(received, received.length);
						output.receive(d);
						if (packet.equals(new String(received, 0, d.getLength(), "ISO-8859-1")))
							return true;
					}
				} catch (SocketTimeoutException e) {
				}
			}
		}
		return false;
	}

	private static String value(Connection db, String sql) throws Exception {
		ResultSet rs = db.createStatement().executeQuery(sql);
		return rs.next() ? rs.getString(1) : null;
	}
}
