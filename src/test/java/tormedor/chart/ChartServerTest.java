/*
 * Starts a trading and feed server in a child process once for the class, seeds its tick log with
 * two of today's RELIANCE ticks, and points the terminal's chart URLs at that server's port before
 * any test runs. The test loads daily and tick bars through DataLoader. It then builds a chart
 * with a 3-bar moving average, saves it as a page, reads the page list back from the server and
 * rebuilds a second chart from the saved template to compare values. The static server, port and
 * applet are set in start and read by load and the test, so start must run first. Teardown clears
 * the static parameter tables, stops the server and deletes the rows saved for the test user.
 */
package tormedor.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.ReceiveParams;
import com.belmebex.mp2kmobile.ShowStatus;
import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;
import com.belmebex.tradeanywhereexe.ParametersInfo;
import com.belmebex.util.dataurl.DataURL;

/**
 * The chart against the trading and feed server (a child JVM on free local ports with the settings of
 * conf/, its tick store holding two of today's NSE RELIANCE ticks, the seeded ticker-plant database):
 * DataLoader loads EOD and intraday bars from chartData with the chart URLs of tradeanywhere.properties,
 * and a chart page with its template saves and loads through the services as the terminal calls them
 * (needs a display: run under xvfb-run).
 */
public class ChartServerTest {

	/**
	 * Read by stop, which skips stopping when startup failed before this was assigned.
	 */
	private static ServerProcess server;

	/**
	 * The port the server bound; it replaces :8080 in every chart URL.
	 */
	private static int port;

	/**
	 * Supplies the chart URL and number of data points through receiveParams, and is the object
	 * savePage and getChartString run on.
	 */
	private static MPApplet applet;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerProcess("chartserver");
		// Tick logging is directed to a folder under the server's directory, the same folder the
		// seeded file below is written into.
		server.set("LogTicks", "true").set("LogTicksPath", new File(server.dir(), "ticks").getPath());
		// The file is named after today's date, e.g. 20261201.NSE, so its ticks count as today's.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File ticks = new File(server.dir(), "ticks/NSE/" + today + ".NSE");
		ticks.getParentFile().mkdirs();
		// A header, then ticks at 09:15 and 09:16 with closes 1300.5 and 1301 and volumes 100 and
		// 250; the test later expects exactly two tick bars with a last close of 1301.
		Files.write(ticks.toPath(), ("Date,Open,High,Low,Current,Volume\r\nRELIANCE," + today + "091500,0,0,0,1300.5,100\r\n"
				+ "RELIANCE," + today + "091600,0,0,0,1301,250\r\n").getBytes());
		// The file is written before the server starts, and the port must be known before the URLs
		// are rewritten.
		port = server.start().port();

		// the terminal's chart settings from conf/tradeanywhere.properties, pointed at this server
		Properties ini = new Properties();
		// The path is relative, so the tests must run from the project root.
		FileInputStream in = new FileInputStream("conf/tradeanywhere.properties");
		ini.load(in);
		in.close();
		// A fresh table replaces whatever earlier tests left; ReceiveParams.setValues reads from
		// it.
		MPApplet.paramHashTable = new Hashtable();
		String[] keys = { "CHARTING", "CHARTINGURL", "SAVECHARTURL", "GETCHARTSTRING", "SAVECHARTPAGE", "GETCHARTPAGE" };
		for (int i = 0; i < keys.length; i++) {
			String v = ini.getProperty(keys[i]);
			assertTrue(keys[i] + " missing", v != null);
			MPApplet.paramHashTable.put(keys[i], v.replace(":8080/", ":" + port + "/"));
		}
		// The user id that pages and templates are saved under, and that stop deletes by.
		MPApplet.paramHashTable.put("USERNAME", "CHARTTEST");
		MPApplet.ParametersInfo = new ParametersInfo();
		applet = new MPApplet();
		applet.receiveParams = new ReceiveParams(applet);
		// setValues copies the table into fields such as charting and chartingURL, so it must come
		// after the table is filled.
		applet.receiveParams.setValues();
		applet.showStatus = new ShowStatus(applet);
		assertTrue(applet.receiveParams.charting);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Nulling the statics keeps later test classes from inheriting them.
		MPApplet.paramHashTable = null;
		MPApplet.ParametersInfo = null;
		if (server != null)
			server.stop();
		// Runs even when the server never started, so a rerun finds no Page1 or template of the
		// test user left over.
		java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/TICKERPLANTDATABASE", "root", "");
		db.createStatement().executeUpdate("delete from MP2k_ChartTemplates where Userid = 'CHARTTEST'");
		db.createStatement().executeUpdate("delete from MP2k_PageTemplates where Userid = 'CHARTTEST'");
		db.close();
	}

	/** DataLoader as TAPage.addChart starts it; returns the loaded dataset */
	private static TA_dataset load(DataManager dm, String ticker, String exchange, int type, String suffix) throws Exception {
		// The loader reports on another thread; the latch is released once, by success or by
		// error.
		final CountDownLatch loaded = new CountDownLatch(1);
		// A one-slot array lets the anonymous callback hand its error message back.
		final String[] error = new String[1];
		DataLoader loader = new DataLoader(dm, applet.receiveParams.chartingURL, null, applet.receiveParams.numberOfDataPoints);
		loader.setDataLoadEvent(new DataLoadEvents() {
			public String getRegisteredKey(String key, String requestTime) { return key; }
			public void dataLoaded(String s, String k, int b, String d, TAControl c) { loaded.countDown(); }
			public void dataLoaderError(String s, String m) { error[0] = m; loaded.countDown(); }
		});
		// E.g. NSE.RELIANCE.EOD or NSE.RELIANCE.I; the same name fetches the dataset from dm
		// afterwards.
		String name = exchange + "." + ticker + "." + suffix;
		loader.loadData(name, ticker, exchange, type, "");
		assertTrue(loaded.await(20, TimeUnit.SECONDS));
		// A null error shows the load succeeded, not only that some callback came.
		assertNull(error[0]);
		return dm.getDataset(name, type);
	}

	@Test
	public void chartLoadsBarsAndSavesPageAndTemplateThroughServer() throws Exception {
		// One DataManager is shared, so the EOD bars loaded here are the ones both charts read.
		DataManager dm = new DataManager(applet);
		TA_dataset eod = load(dm, "RELIANCE", "NSE", DataLoader.EOD, "EOD");
		assertTrue(eod.size() >= 15);
		for (int i = 1; i < eod.size(); i++) {
			TA_datum d = (TA_datum) eod.data.elementAt(i);
			assertTrue(d.getDate() > ((TA_datum) eod.data.elementAt(i - 1)).getDate());
			// Dates are yyyyMMddHHmmss numbers and daily bars carry no time, e.g. 20261201000000 %
			// 1000000 = 0.
			assertEquals(0, d.getDate() % 1000000, 0);
			assertTrue(d.getHigh() >= d.getClose() && d.getLow() <= d.getClose() && d.getVolume() > 0);
		}
		TA_dataset tick = load(dm, "RELIANCE", "NSE", DataLoader.TICK, "I");
		assertEquals(2, tick.size());
		assertEquals(1301, ((TA_datum) tick.data.elementAt(1)).getClose(), 0);

		// a page with one EOD chart and a moving average; saving the page saves the chart's template
		// under a new name
		ParametersInfo param = (ParametersInfo) MPApplet.ParametersInfo;
		TAPanel chart = new TAPanel(new Choice(), new TextField(), new Scrollbar(), 1000, false, param);
		chart.setRSCOn(applet);
		chart.setDataManager(dm);
		chart.chartName = "NSE.RELIANCE.EOD";
		chart.exchange = "NSE";
		// The returned handle ties the EOD dataset and the moving average to this security.
		int sec = chart.CreateSecurity("NSE.RELIANCE.EOD", chart.getBaseWindowHandle());
		chart.setEodDataset(sec, "NSE.RELIANCE.EOD", false);
		TA_baseIndicator ma = chart.indicatorMaster.createIndicator(param.MAVG, sec);
		ma.setValue(0, 3);
		ma.setLocalVars();
		// The handle h is kept to read the original's values at the end.
		int h = chart.indicatorMaster.addIndicator(ma, param.MAVG);
		ma.add();
		TAPage page = new TAPage(dm, applet);
		page.chartList.addElement(chart);
		// savePage is private, so it is reached by reflection.
		Method savePage = MPApplet.class.getDeclaredMethod("savePage", String.class, TAPage.class);
		savePage.setAccessible(true);
		savePage.invoke(applet, "Page1", page);

		// the saved pages as showChartPagesList reads them
		DataURL url = new DataURL(applet.receiveParams.getChartPage.trim() + "?UserID=CHARTTEST", null);
		url.setDisplayInterface(applet);
		assertTrue(url.executeURL());
		// The reply alternates name and value separated by #; each loop step takes two tokens, so
		// an odd count would throw.
		StringTokenizer st = new StringTokenizer(url.GetValues().trim(), "#");
		String pageString = null;
		while (st.hasMoreTokens()) {
			String name = st.nextToken().trim();
			String value = st.nextToken();
			if (name.equals("Page1"))
				pageString = value;
		}
		assertTrue(pageString, pageString != null && pageString.startsWith("NSE.RELIANCE.EOD^"));

		// the chart rebuilt from the page's template as TAPage.addChart and dataLoaded do it
		final String template = applet.getChartString(pageString.split(Pattern.quote(TAPage.ATTRIBUTEDELIMITER))[4], true);
		assertTrue(template, template != null);
		final TAPanel copy = new TAPanel(new Choice(), new TextField(), new Scrollbar(), 1000, false, param);
		copy.setRSCOn(applet);
		copy.setDataManager(dm);
		final int[] copySec = new int[1];
		final CountDownLatch loaded = new CountDownLatch(1);
		copy.createChartFromString(new DataLoadEvents() {
			public String getRegisteredKey(String key, String requestTime) { return key; }
			// Runs after the bars arrive: the panel first, then its studies, then the indicators
			// of the fetched template.
			public void dataLoaded(String s, String k, int b, String d, TAControl c) {
				copySec[0] = copy.createChartPanel(d);
				copy.createStudies(copySec[0]);
				copy.createIndicators(copy.template);
				loaded.countDown();
			}
			// An error also releases the latch; the assertions after it then fail.
			public void dataLoaderError(String s, String m) { loaded.countDown(); }
		}, "NSE.RELIANCE.EOD", template, applet.receiveParams.chartingURL, "RELIANCE", "NSE", DataLoader.EOD, "NSE.RELIANCE.EOD", false);
		assertTrue(loaded.await(20, TimeUnit.SECONDS));
		// The window should hold the security and the moving average, as comma-separated handles
		// in that order.
		String[] graphs = copy.PriceChart.listGraphHandles(copy.getWindowHandleFromGraph(copySec[0])).split(",");
		assertEquals(2, graphs.length);
		int copyMa = Integer.parseInt(graphs[1].trim());
		// A 3-bar average has no value for the first two bars, hence eod.size() - 2 points.
		assertEquals(eod.size() - 2, copy.PriceChart.getNumOfDataPoints(copyMa));
		// Equal values at point 5 show the template kept the period of 3.
		assertEquals(chart.PriceChart.getYValue(h, 5), copy.PriceChart.getYValue(copyMa, 5), 1e-9);
	}
}
