/*
 * Starts the server with the shipped rules engine as a child process in each test and replays
 * quote files through FeedPublisher running in this JVM. Filter reports are then read over HTTP or
 * from the UDP output. Every test repeats publish-then-read a bounded number of times, because the
 * report only fills once the rules engine has taken the quotes, and stops the server in finally.
 * The helpers split a report into rows at "~@" and take each row's scrip up to its first comma.
 */
package com.belmebex.tradeanywhere.rulesengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;
import com.belmebex.util.dataurl.DataURL;

import exchange.FeedPublisher;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

/**
 * The rules engine as shipped (RulesEngineStart, the filters of conf/RulesEngine.ini) in the server
 * started as a child JVM, fed by the exchange feed stand-in with conf/quotes.txt: the market report of
 * a filter, as the terminal asks for it, carries each column's own value of the scrip it picked.
 */
public class RulesEngineTest {

	@Test
	public void filterReportCarriesTheLiveQuote() throws Exception {
		ServerProcess server = new ServerProcess("rulesengine");
		File dir = server.dir();
		// Sends tick logs and written reports into the server's own temp directory.
		server.set("LogTicksPath", new File(dir, "ticks").getPath()).set("FILEPATH", dir.getPath()).start();
		try {
			String quotes = new String(Files.readAllBytes(new File("conf/quotes.txt").toPath()), "ISO-8859-1");
			File file = new File(dir, "quotes-once.txt");
			// The (?m) flag lets ^ and $ match at each line, so the Repeat and Interval lines are
			// rewritten and each publisher run sends the file once with 50 ms steps.
			Files.write(file.toPath(), quotes.replaceAll("(?m)^Repeat=.*$", "Repeat=1").replaceAll("(?m)^Interval=.*$", "Interval=50")
					.getBytes("ISO-8859-1"));
			String report = null;
			// Republishes up to 20 times until the report holds a RELIANCEEQ row.
			for (int i = 0; i < 20 && (report == null || report.indexOf("~@RELIANCEEQ,") == -1); i++) {
				FeedPublisher.main(new String[] { file.getPath(), new File(dir, "HTTPTradingServer.properties").getPath() });
				DataURL url = new DataURL("http://127.0.0.1:" + server.port()
						+ "/Services/TickerPlantServices.getRulesEngineResult?Filter=Gainers^NSE", null);
				assertTrue(url.errMsg, url.executeURL());
				report = url.GetValues();
				url.disconnect();
			}
			// date^time^5~Scrip,LTP,Close,%Change,TTQ,~@RELIANCEEQ,!ltp,!close,!change,!ttq,...
			String row = report.substring(report.indexOf("~@RELIANCEEQ,") + 2);
			// The row starts after the two "~@" characters and ends at the next ",~", or at the
			// end of the report. Splitting it on ",!" gives the scrip at index 0, LTP at 1 and
			// Close at 2.
			String[] values = row.substring(0, row.indexOf(",~") == -1 ? row.length() : row.indexOf(",~")).split(",!");
			// Both values must sit in one QUOTE line of the source file, so the LTP and Close in
			// the report come from the same quote.
			assertTrue(report, quotes.indexOf("QUOTE|NSE|RELIANCEEQ|LTP=" + values[1] + "|Close=" + values[2] + "|") != -1);
		} finally {
			server.stop();
		}
	}

	/** The report of a filter, as the terminal asks for it (Filter=name^exchange). */
	private static String report(ServerProcess server, String filter) throws Exception {
		DataURL url = new DataURL("http://127.0.0.1:" + server.port() + "/Services/TickerPlantServices.getRulesEngineResult?Filter=" + filter, null);
		assertTrue(url.errMsg, url.executeURL());
		String report = url.GetValues();
		url.disconnect();
		return report;
	}

	/** The scrips of a report in its order. */
	private static String scrips(String report) {
		// Element 0 is the header (date^time^count~column names); each later element is a row that
		// begins with its scrip. For example, "h~@A,!1~@B,!2" gives "A B".
		String[] rows = report.split("~@");
		StringBuilder scrips = new StringBuilder();
		for (int i = 1; i < rows.length; i++)
			scrips.append(i > 1 ? " " : "").append(rows[i].substring(0, rows[i].indexOf(',')));
		return scrips.toString();
	}

	@Test
	public void gainersAndLosersKeepTheLargestMovesFirst() throws Exception {
		ServerProcess server = new ServerProcess("rulesorder");
		File dir = server.dir();
		server.set("LogTicksPath", new File(dir, "ticks").getPath()).set("FILEPATH", dir.getPath()).start();
		try {
			// six gainers and six losers for the five rows of each filter: %Change is LTP - 100 (Close 100),
			// two ticks so that the volume rises and the rules engine takes the quote
			String[] codes = { "GAINAEQ", "GAINBEQ", "GAINCEQ", "GAINDEQ", "GAINEEQ", "GAINFEQ", "LOSEAEQ", "LOSEBEQ", "LOSECEQ", "LOSEDEQ", "LOSEEEQ", "LOSEFEQ" };
			// With Close 100, %Change is LTP - 100. The gainers are C 12.00, E 10.50, D 3.20, F
			// 1.50, B 0.50 and A 0.05, and the losers are C -12.30, E -9.90, D -3.20, F -1.50, B
			// -0.29 and A -0.05, so each five-row filter drops A.
			String[] ltps = { "100.05", "100.50", "112.00", "103.20", "110.50", "101.50", "99.95", "99.71", "87.70", "96.80", "90.10", "98.50" };
			StringBuilder quotes = new StringBuilder("Packing=PLAIN\nInterval=50\nRepeat=1\n");
			// Two TICK blocks, with TTQ 1000 and then 1010, so the volume rises between them.
			for (int ttq = 1000; ttq <= 1010; ttq += 10) {
				quotes.append("TICK\n");
				for (int i = 0; i < codes.length; i++)
					quotes.append("QUOTE|NSE|" + codes[i] + "|LTP=" + ltps[i] + "|Close=100.00|TTQ=" + ttq + "\n");
			}
			File file = new File(dir, "movers.txt");
			Files.write(file.toPath(), quotes.toString().getBytes("ISO-8859-1"));
			String gainers = "", losers = "", expected = "GAINCEQ GAINEEQ GAINDEQ GAINFEQ GAINBEQ/LOSECEQ LOSEEEQ LOSEDEQ LOSEFEQ LOSEBEQ";
			for (int i = 0; i < 10 && !expected.equals(gainers + "/" + losers); i++) {
				FeedPublisher.main(new String[] { file.getPath(), new File(dir, "HTTPTradingServer.properties").getPath() });
				Thread.sleep(200);
				gainers = scrips(report(server, "Gainers^NSE"));
				losers = scrips(report(server, "Losers^NSE"));
			}
			assertEquals(expected, gainers + "/" + losers);
			// A filter name the ini does not define is answered with "error".
			assertEquals("error", report(server, "Toppers^NSE"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void resultModeFilterIsSentToTheOutputAndWrittenToFilePath() throws Exception {
		// A free local port for the filter's output. The 3 s timeout makes each receive give up,
		// so the loop can republish.
		DatagramSocket output = new DatagramSocket(0);
		output.setSoTimeout(3000);
		ServerProcess server = new ServerProcess("rulesresult");
		File dir = server.dir();
		// the shipped output (127.0.0.1) on a port of this test
		Files.write(new File(dir, "RulesEngine.ini").toPath(),
				"admin#Movers NSE$NSE~true~false~LTP > Close~Scrip^LTP^Close^%Change^TTQ~false~%Change~5\r\n".getBytes(), StandardOpenOption.APPEND);
		// The result-mode filter appended to RulesEngine.ini above uses the shipped output, whose
		// port JFDPort-1 now points at this test's socket.
		server.set("LogTicksPath", new File(dir, "ticks").getPath()).set("FILEPATH", dir.getPath()).set("BroadcastTime", "1")
				.set("JFDPort-1", String.valueOf(output.getLocalPort())).start();
		try {
			String quotes = new String(Files.readAllBytes(new File("conf/quotes.txt").toPath()), "ISO-8859-1");
			File file = new File(dir, "quotes-once.txt");
			Files.write(file.toPath(), quotes.replaceAll("(?m)^Repeat=.*$", "Repeat=1").replaceAll("(?m)^Interval=.*$", "Interval=50")
					.getBytes("ISO-8859-1"));
			// 65535 bytes holds the largest UDP datagram.
			DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
			String sent = "";
			for (int i = 0; i < 20 && sent.indexOf("~@RELIANCEEQ,") == -1; i++) {
				FeedPublisher.main(new String[] { file.getPath(), new File(dir, "HTTPTradingServer.properties").getPath() });
				try {
					output.receive(packet);
					sent = new String(packet.getData(), 0, packet.getLength(), "ISO-8859-1");
				} catch (SocketTimeoutException e) {
				}
			}
			// 1^*^*^*^Movers NSE^<0x19>length^2^1^1^date^time^Example Source^IndianMarkets^Movers NSE^^^5~Scrip,...~@RELIANCEEQ,...
			assertTrue(sent, sent.startsWith("1^*^*^*^Movers NSE^") && sent.indexOf("^IndianMarkets^Movers NSE^^^5~Scrip,") != -1);
			// written after it is sent
			String written = "";
			// The report file is written after the packet is sent, so it is polled up to 10 times,
			// 100 ms apart, for the sent text followed by CRLF.
			for (int i = 0; i < 10 && written.indexOf(sent + "\r\n") == -1; i++, Thread.sleep(100))
				written = new String(Files.readAllBytes(new File(dir, "RulesEngineReport.txt").toPath()), "ISO-8859-1");
			assertTrue(written, written.indexOf(sent + "\r\n") != -1);
		} finally {
			server.stop();
			output.close();
		}
	}
}
