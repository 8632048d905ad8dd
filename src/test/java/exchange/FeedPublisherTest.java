/*
 * Starts one server and one FeedReceiver logged in to it before all tests, and turns each callback
 * into a one-line event in a shared queue: CONNECT, QUOTE, DEPTH, NEWS or BROADCAST followed by
 * the values the tests compare. Each test builds its expected event from the last matching line of
 * conf/quotes.txt, then publish() writes a copy with the chosen packing and runs FeedPublisher
 * until that event appears. As the queue and receiver are shared, publish clears the queue first,
 * and keys added by one test stay for later ones.
 */
package exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmebex.broadcast.datafeed.BroadCastPacket;
import com.belmebex.broadcast.datafeed.ControlEventAdapter;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.broadcast.datafeed.NewsPacket;
import com.belmebex.mp2kmobile.TradingFeeds;
import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;
import com.belmebex.util.dataurl.DataURL;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The exchange feed stand-in sends conf/quotes.txt (plain, packed or LZO compressed) to the trading and
 * feed server, started as a child JVM on free local ports with the settings of conf/; a feed user set up
 * as the terminal does it (TCP through Feeds/Connect, user DEMO, quote and depth keys of NSE RELIANCE)
 * receives the quote, the market depth, the news and the broadcast message, and getQuote answers the
 * latest quote; the scrips of a new NSE market watch (DEFAULTSCRIPS.NSE) tick, the derivative chain of
 * RELIANCE lists its contracts and the market reports of Markets > IndianMarkets arrive.
 */
public class FeedPublisherTest {

	/**
	 * Shared by all tests; started in start() and stopped in stop().
	 */
	private static ServerProcess server;

	private static File dir;

	private static int port;

	/**
	 * Read once as ISO-8859-1 so every byte maps to one character, and each packed copy is written
	 * back with the same charset.
	 */
	private static String quotes;

	private static FeedReceiver feed;

	/**
	 * Filled by the feed callbacks and drained by the test thread, whose timed polls wait for a
	 * given event.
	 */
	private static final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerProcess("feedpublisher").start();
		dir = server.dir();
		port = server.port();
		quotes = new String(Files.readAllBytes(new File("conf/quotes.txt").toPath()), "ISO-8859-1");

		feed = new FeedReceiver();
		feed.setURLAuthenticate(true);
		feed.setHTTPConnectOn();
		feed.setControlEventInterface(new ControlEventAdapter() {
			public void OnConnect(String response) {
				events.add("CONNECT " + response);
			}

			public void OnQuoteArrived(int sourceNumber, String exchange, String UMC, String scripCode, String ticker,
					String longName, boolean futures, String sID) {
				// A futures quote is stored under the UMC with ~ and the sID appended, so contract
				// values are read from their own entry and the contract shows after the scrip
				// code.
				String contract = futures ? "~" + sID : "";
				events.add("QUOTE " + exchange + " " + scripCode + contract + " " + feed.getQuoteFieldValue(UMC + contract, exchange + ".LTP")
						+ " " + feed.getQuoteFieldValue(UMC + contract, exchange + ".%Change") + " "
						+ feed.getQuoteFieldValue(UMC + contract, exchange + ".TTQ"));
			}

			public void OnMDepthArrived(int sourceNumber, String exchange, String UMC, String scripCode, String shortName,
					String longName, boolean futures, String sID, int records) {
				// Reports the record count, the best buy rate of record 0 and the best sell
				// quantity of the last record, records - 1.
				events.add("DEPTH " + exchange + " " + scripCode + " " + records + " "
						+ feed.getMdepthFieldValue(UMC, exchange + ".BestBuyRate", 0) + " "
						+ feed.getMdepthFieldValue(UMC, exchange + ".BestSellQty", records - 1));
			}

			public void OnNewsArrived(NewsPacket n) {
				events.add("NEWS " + n.getCategory() + "|" + n.getHeadLine());
			}

			public void OnBroadCastArrived(BroadCastPacket b) {
				events.add("BROADCAST " + b.getMessage());
			}
		});
		feed.serverIpAddress = "127.0.0.1";
		feed.serverPortNumber = port;
		feed.protocol = "TCP";
		feed.service = Long.MAX_VALUE;
		feed.group = "";
		feed.user = "DEMO";
		feed.password = "demo";
		feed.setBrkQuoteMdepth(true);
		// Layouts, packet types and keys are registered after initializeConnection and before
		// connect, whose handshake the test then awaits.
		assertTrue(feed.initializeConnection());
		TradingFeeds layouts = new TradingFeeds();
		layouts.initialize("NSE^BSE");
		// Quote and depth layouts come from TradingFeeds for NSE and BSE; each packet-type entry
		// is split on ^ into a name, an integer and a third token passed as it is.
		feed.addQuoteFields(layouts.quoteFields.trim(), layouts.getBinaryQuoteStructure());
		feed.addQuoteSources(layouts.quoteSources);
		for (int i = 0; i < layouts.quotePacketTypes.length; i++) {
			StringTokenizer st = new StringTokenizer(layouts.quotePacketTypes[i].trim(), "^");
			feed.addQuotePacketTypes(st.nextToken().trim(), Integer.parseInt(st.nextToken().trim()), st.nextToken());
		}
		feed.addMdepthSources(layouts.MDepthSources.trim());
		feed.addMdepthFields(layouts.MDepthFields.trim());
		for (int i = 0; i < layouts.MDepthPacketTypes.length; i++) {
			StringTokenizer st = new StringTokenizer(layouts.MDepthPacketTypes[i].trim(), "^");
			feed.addMdepthPacketTypes(st.nextToken().trim(), Integer.parseInt(st.nextToken().trim()), st.nextToken());
		}
		// RELIANCEEQ is the scrip code and RELIANCE the ticker, registered for both quotes and
		// depth.
		feed.addUMCKey("NSE", "RELIANCEEQ", "RELIANCE", "RELIANCE", "Reliance Industries", true);
		feed.addMdepthUMCKey("NSE", "RELIANCEEQ", "RELIANCE", "RELIANCE", "Reliance Industries", true);
		feed.connect();
		// Waits up to 40 seconds for the connect callback; no test runs unless the server answers
		// Login Success.
		String event = events.poll(40, TimeUnit.SECONDS);
		assertTrue(event, event != null && event.startsWith("CONNECT Login Success"));
	}

	@AfterClass
	public static void stop() throws Exception {
		// The null checks let cleanup run when start() failed partway.
		if (feed != null)
			feed.disconnect();
		if (server != null)
			server.stop();
	}

	/** Sends conf/quotes.txt once with the given packing, again until an event starting with expected arrives. */
	private static String publish(String packing, String expected) throws Exception {
		// Each packing gets its own file in the server directory, its Packing, Repeat and Interval
		// lines replaced so one run sends the sample once with Interval=50.
		File file = new File(dir, "quotes-" + packing + ".txt");
		Files.write(file.toPath(), quotes.replaceAll("(?m)^Packing=.*$", "Packing=" + packing).replaceAll("(?m)^Repeat=.*$", "Repeat=1")
				.replaceAll("(?m)^Interval=.*$", "Interval=50").getBytes("ISO-8859-1"));
		// Events left by earlier tests are dropped so a stale one cannot match.
		events.clear();
		String event = null;
		// Up to 20 runs; after each, events are drained with 500 ms waits until the queue goes
		// quiet, returning the first that starts with expected. When none matches, the drain loop
		// has ended on a null poll, so null is returned and the caller's assertion shows it.
		for (int i = 0; i < 20; i++) {
			FeedPublisher.main(new String[] { file.getPath(), new File(dir, "HTTPTradingServer.properties").getPath() });
			while ((event = events.poll(500, TimeUnit.MILLISECONDS)) != null) {
				if (event.startsWith(expected))
					return event;
			}
		}
		return event;
	}

	/** The fields of the last line of the sample that starts with prefix */
	private static String[] lastLine(String prefix) {
		// Multiline anchors find every line starting with the prefix and the last one is kept;
		// with no matching line, line stays null and split throws.
		Matcher m = Pattern.compile("(?m)^" + Pattern.quote(prefix) + ".*$").matcher(quotes);
		String line = null;
		while (m.find())
			line = m.group();
		return line.split("\\|");
	}

	private static String value(String[] fields, String name) {
		// Fields are joined with | and searched for name= preceded by the start, a space or a bar,
		// the value running to the next space or bar; in QUOTE|NSE|X|LTP=101.5|TTQ=10, LTP gives
		// 101.5, and an absent name gives null.
		Matcher m = Pattern.compile("(?:^|[ |])" + Pattern.quote(name) + "=([^ |]*)").matcher(String.join("|", fields));
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void packedQuoteReachesFeedUserAndGetQuote() throws Exception {
		String[] quote = lastLine("QUOTE|NSE|RELIANCEEQ|");
		// %Change is (LTP - Close) * 100 / Close at two decimals in English format; LTP 102 and
		// Close 100 give 2.00, which must equal the receiver's value.
		double ltp = Double.parseDouble(value(quote, "LTP")), close = Double.parseDouble(value(quote, "Close"));
		String expected = "QUOTE NSE RELIANCEEQ " + value(quote, "LTP") + " "
				+ String.format(Locale.ENGLISH, "%.2f", (ltp - close) * 100 / close) + " " + value(quote, "TTQ");
		assertEquals(expected, publish("PACKED", expected));

		String answer = null;
		// getQuote is polled every 250 ms, up to 20 times, until the reply holds the published LTP
		// between bars; its first line is then dropped before the row is checked.
		for (int i = 0; i < 20 && (answer == null || answer.indexOf("|" + value(quote, "LTP") + "|") == -1); i++) {
			Thread.sleep(250);
			DataURL url = new DataURL("http://127.0.0.1:" + port
					+ "/Services/TickerPlantServices.getQuote?Exchange=NSE&Tickers=RELIANCEEQ&userID=DEMO", null);
			assertTrue(url.errMsg, url.executeURL());
			answer = url.GetValues();
			url.disconnect();
		}
		answer = answer.substring(answer.indexOf('\n') + 1);
		assertTrue("getQuote: " + answer, answer.startsWith("RELIANCEEQ|RELIANCEEQ|") && answer.indexOf("|" + value(quote, "LTP") + "|") != -1);
	}

	/** The scrips of a new NSE market watch (ticker^name^NSE!code#...), each added by its own key as the market watch does */
	@Test
	public void newMarketWatchScripsTick() throws Exception {
		Properties terminal = new Properties();
		FileInputStream in = new FileInputStream("conf/tradeanywhere.properties");
		terminal.load(in);
		in.close();
		StringTokenizer scrips = new StringTokenizer(terminal.getProperty("DEFAULTSCRIPS.NSE"), "#");
		while (scrips.hasMoreTokens()) {
			String[] scrip = scrips.nextToken().split("\\^");
			// The code after ! keys both the feed and the sample line; each scrip is added and
			// awaited in turn, so every scrip gets its own publish run.
			String code = scrip[2].substring(scrip[2].indexOf('!') + 1);
			feed.addUMCKey("NSE", code, scrip[0], scrip[0], scrip[1], true);
			// Only the prefix through LTP is compared, leaving %Change and TTQ free.
			String expected = "QUOTE NSE " + code + " " + value(lastLine("QUOTE|NSE|" + code + "|"), "LTP") + " ";
			assertTrue(expected, publish("LZO", expected).startsWith(expected));
		}
	}

	/** Ctrl+Shift+D: the chain of the scrip's derivatives, added by the scrip's key, lists the contracts and their quotes */
	@Test
	public void derivativeChainListsContracts() throws Exception {
		feed.addDerivativeChain("NSE", "RELIANCEEQ");
		// The event carries the contract upper-cased, ~F:1-MON, while the sample line uses
		// ~F:1-Mon, so each form is used where it occurs.
		String expected = "QUOTE NSE RELIANCEEQ~F:1-MON " + value(lastLine("QUOTE|NSE|RELIANCEEQ~F:1-Mon|"), "LTP") + " ";
		assertTrue(expected, publish("LZO", expected).startsWith(expected));
		// The derivative list for NSE RELIANCE must name the contract as !RELIANCE~F:1-MON
		// followed by a comma.
		assertTrue(feed.getFANDOTickers("NSE", "RELIANCE"), feed.getFANDOTickers("NSE", "RELIANCE").contains("!RELIANCE~F:1-MON,"));
	}

	/** getSpecifiedQuote of an index and a stock contract: each carries its name from the security master */
	@Test
	public void contractQuotesCarryTheirNames() throws Exception {
		// Waits for a RELIANCEEQ quote event, so the sample has been sent before the server is
		// queried.
		publish("LZO", "QUOTE NSE RELIANCEEQ ");
		String answer = "";
		// Polls until the reply holds a ~F:1-Mon row, up to 20 tries 250 ms apart; rows read
		// exchange|ticker|ScripName|.
		for (int i = 0; i < 20 && answer.indexOf("~F:1-Mon|") == -1; i++) {
			Thread.sleep(250);
			DataURL url = new DataURL("http://127.0.0.1:" + port + "/Services/TickerPlantServices.getSpecifiedQuote?Exchange=NSE"
					+ "&Tickers=NIFTY~F:1-Mon,RELIANCEEQ~F:1-Mon&Columns=ScripName", null);
			assertTrue(url.errMsg, url.executeURL());
			answer = url.GetValues();
			url.disconnect();
		}
		assertTrue(answer, answer.contains("NSE|NIFTY~F:1-Mon|Nifty futures|"));
		assertTrue(answer, answer.contains("NSE|RELIANCEEQ~F:1-Mon|Reliance futures|"));
	}

	/** Markets > IndianMarkets: every market report of the sample reaches the feed user that takes compressed batches */
	@Test
	public void marketReportsReachFeedUser() throws Exception {
		// Takes NEWS lines whose third field is IndianMarkets, group 1 being the headline; each is
		// published and awaited in turn.
		Matcher m = Pattern.compile("(?m)^NEWS\\|[A-Z]+\\|IndianMarkets\\|([^|]*)\\|").matcher(quotes);
		while (m.find()) {
			String expected = "NEWS IndianMarkets|" + m.group(1);
			assertEquals(expected, publish("LZO", expected));
		}
	}

	@Test
	public void lzoDepthReachesFeedUser() throws Exception {
		String[] depth = lastLine("DEPTH|NSE|RELIANCEEQ|");
		// A DEPTH line has three leading fields (DEPTH, NSE, RELIANCEEQ) and one per record, so
		// records = length - 3; the best sell quantity is read from the last record alone,
		// matching the receiver's records - 1.
		String expected = "DEPTH NSE RELIANCEEQ " + (depth.length - 3) + " " + value(depth, "BestBuyRate") + " "
				+ value(new String[] { depth[depth.length - 1] }, "BestSellQty");
		assertEquals(expected, publish("LZO", expected));
	}

	@Test
	public void plainNewsReachesFeedUser() throws Exception {
		String[] news = lastLine("NEWS|");
		// Fields 2 and 3 of a NEWS line are the category and headline, the pair the receiver's
		// event shows.
		String expected = "NEWS " + news[2] + "|" + news[3];
		assertEquals(expected, publish("PLAIN", expected));
	}

	@Test
	public void lzoBroadcastReachesFeedUser() throws Exception {
		// Field 2 of the last BROADCAST line is the message the receiver reports.
		String expected = "BROADCAST " + lastLine("BROADCAST|")[2];
		assertEquals(expected, publish("LZO", expected));
	}
}
