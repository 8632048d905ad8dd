package com.belmebex.tradeanywhere.rulesengine;

import static org.junit.Assert.assertTrue;

import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;
import com.belmebex.util.dataurl.DataURL;

import exchange.FeedPublisher;

import java.io.File;
import java.nio.file.Files;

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
		server.set("LogTicksPath", new File(dir, "ticks").getPath()).set("FILEPATH", dir.getPath()).start();
		try {
			String quotes = new String(Files.readAllBytes(new File("conf/quotes.txt").toPath()), "ISO-8859-1");
			File file = new File(dir, "quotes-once.txt");
			Files.write(file.toPath(), quotes.replaceAll("(?m)^Repeat=.*$", "Repeat=1").replaceAll("(?m)^Interval=.*$", "Interval=50")
					.getBytes("ISO-8859-1"));
			String report = null;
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
			String[] values = row.substring(0, row.indexOf(",~") == -1 ? row.length() : row.indexOf(",~")).split(",!");
			assertTrue(report, quotes.indexOf("QUOTE|NSE|RELIANCEEQ|LTP=" + values[1] + "|Close=" + values[2] + "|") != -1);
		} finally {
			server.stop();
		}
	}
}
