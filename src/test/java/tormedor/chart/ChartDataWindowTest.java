/*
 * Serves a canned chartData reply from a loopback HTTP thread, loads it through DataLoader into a
 * fresh DataManager, then builds a TAPanel chart over the bars and checks what it draws. The
 * server thread reads the mutable reply for each request and records the query of each chartData
 * request, so tests can swap the reply and see whether a new fetch happened. openChart sets up the
 * security, colors and view, and sizes the chart off-screen; snapshot renders it to a GIF that is
 * read back for pixel counts and comparisons. Drags are sent straight to the panel's event handler
 * to draw studies, and study and template strings are round-tripped. stop closes the server,
 * clears the static parameters and disposes the frame.
 */
package tormedor.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.tradeanywhereexe.ParametersInfo;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.dataurl.ProxySettings;

/**
 * A chart window loads bars from a chartData reply served on a free local port and draws them
 * (needs a display: run under xvfb-run).
 */
public class ChartDataWindowTest {

	/**
	 * Five daily bars; the largest value in the third column is 115 on the fourth line, which is
	 * the high openChart expects, and the third line's 108 is the value the bad-number test
	 * spoils.
	 */
	private static final String REPLY = "$Success\n$StartData\n"
			+ "20261201000000,100,110,95,105,1000\n"
			+ "20261202000000,105,112,101,103,1500\n"
			+ "20261203000000,103,108,99,107,1200\n"
			+ "20261204000000,107,115,106,114,1800\n"
			+ "20261205000000,114,118,109,110,900\n"
			+ "$EndData\n";

	private ServerSocket server;
	/**
	 * Volatile because the server thread reads it on every request while a test thread may replace
	 * it.
	 */
	private volatile String reply = REPLY;
	/**
	 * Written by the server thread only for chartData requests; a test sets it to null so a
	 * non-null value later proves a request reached the server.
	 */
	private String query;
	private Frame frame;
	private ParametersInfo param = new ParametersInfo();
	/**
	 * Security handle from CreateSecurity, used by every chart call in the tests.
	 */
	private int sec;
	private DataManager dm;

	/** The chart data service, answering the request lines as the trading server reads them (ended by LF alone, as DataURL sends them). */
	@Before
	public void startServer() throws Exception {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			// Ends once stop closes the socket: accept then throws, the empty catch swallows it
			// and the loop condition fails.
			while (!server.isClosed())
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					String request = in.readLine();
					if (request.contains("/Services/TickerPlantServices.chartData?"))
						query = request.split(" ")[1].split("\\?", 2)[1];
					// Skips the headers up to the blank line; readLine accepts lines ended by LF
					// alone as well as CRLF.
					while (!in.readLine().isEmpty())
						;
					// The reply is read per request, so a test's change applies to the next load.
					byte[] b = reply.getBytes("UTF-8");
					OutputStream os = s.getOutputStream();
					// Content-Length counts the UTF-8 bytes, and closing the socket at the end of
					// the try ends the HTTP/1.0 response.
					os.write(("HTTP/1.0 200 OK\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes());
					os.write(b);
				} catch (Exception e) {
				}
		}).start();
	}

	@After
	public void stop() {
		// Set by the template test; cleared so later tests do not see it.
		MPApplet.ParametersInfo = null;
		try {
			server.close();
		} catch (Exception e) {
		}
		if (frame != null)
			frame.dispose();
	}

	/**
	 * Counts pixels of exactly this color, masking off alpha on both sides, over the whole image.
	 */
	private static int count(BufferedImage img, Color c) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff))
					n++;
		return n;
	}

	private BufferedImage snapshot(TAPanel panel) throws Exception {
		File f = File.createTempFile("chart", ".gif");
		f.deleteOnExit();
		// saveAsGif must report success; the chart is drawn at 600 by 400, the size openChart
		// gives the plot.
		assertTrue(panel.saveAsGif(600, 400, f.getPath()));
		return ImageIO.read(f);
	}

	/** Loads NSE.ABC.EOD into dm through DataLoader; returns the error it reports, or null. */
	private String load() throws Exception {
		// Either callback counts down, so the wait ends on success or on error.
		final CountDownLatch loaded = new CountDownLatch(1);
		// One-element array so the anonymous callback can hand the error message back.
		final String[] error = new String[1];
		DataLoader loader = new DataLoader(dm, "http://127.0.0.1:" + server.getLocalPort()
				+ "/Services/TickerPlantServices.chartData", null, 1000);
		loader.setDataLoadEvent(new DataLoadEvents() {
			public String getRegisteredKey(String key, String requestTime) { return key; }
			public void dataLoaded(String s, String k, int b, String d, TAControl c) { loaded.countDown(); }
			public void dataLoaderError(String s, String m) { error[0] = m; loaded.countDown(); }
		});
		loader.loadData("NSE.ABC.EOD", "ABC", "NSE", DataLoader.EOD, null);
		// Fails the test if neither callback arrives within 20 seconds.
		assertTrue(loaded.await(20, TimeUnit.SECONDS));
		return error[0];
	}

	private void newDataManager() {
		// Reports no proxy and ignores status and error messages.
		dm = new DataManager(new DataURLDisplayInterface() {
			public boolean getProxyData(ProxySettings p) { return false; }
			public void statusMessage(String s) { }
			public void errorMessage(String s) { }
		});
	}

	/** Loads NSE.ABC.EOD through DataLoader and sets the chart up as the page does. */
	private TAPanel openChart() throws Exception {
		newDataManager();
		TAPanel panel = new TAPanel(new Choice(), new TextField(), new Scrollbar(), 1000, param.isAdvancedChart, param);
		panel.setRSCOn(null);
		panel.setDataManager(dm);
		assertEquals(null, load());
		// The loader must have sent the scrip, exchange and daily chart type as query parameters.
		assertTrue(query, query.contains("Scrip=ABC") && query.contains("Exchange=NSE") && query.contains("ChartType=D"));
		assertEquals(5, dm.getDataset("NSE.ABC.EOD", DataManager.EOD).size());

		sec = panel.CreateSecurity("NSE.ABC.EOD", panel.getBaseWindowHandle());
		panel.makeGraphYaxisVisible(sec, true, 3);
		panel.setEodDataset(sec, "NSE.ABC.EOD", false);
		panel.setIndividualColors(true, sec);
		// Red and blue are the up and down colors the OHLC pixel counts look for; green is the
		// mountain fill counted later.
		panel.setSecurityColor(sec, Color.red, Color.blue);
		panel.setSecurityChartFillColor(sec, Color.green, Color.magenta);
		panel.newStartDateByIndex(0);
		// Shows every bar, from index 0 to the number of x-axis points.
		panel.newEndDateByIndex(panel.getNumberOfXaxisPoints());
		assertEquals(115.0, panel.PriceChart.getHigh(sec, 3), 0);

		frame = new Frame("chart");
		frame.add(panel);
		frame.setSize(640, 480);
		// Creates the native peers that image creation needs, without making the frame visible.
		frame.addNotify();			// peers for createImage, without painting on screen
		panel.PriceChart.resize(600, 400);	// as paint() does for the panel's size
		return panel;
	}

	@Test
	public void loadsBarsFromChartDataAndDrawsEachPlotType() throws Exception {
		TAPanel panel = openChart();
		BufferedImage[] img = new BufferedImage[4];
		for (int type = 0; type < 4; type++) {		// OHLC, line, candlesticks, mountain
			panel.changeAllSecurityPlotTypes(type);
			img[type] = snapshot(panel);
		}
		assertTrue(count(img[0], Color.red) > 20);		// up bars
		assertTrue(count(img[0], Color.blue) > 20);		// down bars
		// Candlesticks fill their bodies, so they cover more red than OHLC ticks of the same bars.
		assertTrue(count(img[2], Color.red) > count(img[0], Color.red));	// candle bodies are filled
		assertTrue(count(img[3], Color.green) > 1000);	// mountain fill
		// Each of the six pairs of plot types must give a different image.
		for (int a = 0; a < 4; a++)
			for (int b = a + 1; b < 4; b++)
				assertFalse(a + "=" + b, Arrays.equals(pixels(img[a]), pixels(img[b])));
	}

	@Test
	public void loadAfterABadNumberFetchesTheBarsAgain() throws Exception {
		newDataManager();
		// The letter O makes the high unparsable, so the loader reports an error and stores no
		// dataset.
		reply = REPLY.replace("103,108,99,107", "103,1O8,99,107");	// the third bar's high
		assertEquals("Bad data retrieved", load());
		assertEquals(null, dm.getDataset("NSE.ABC.EOD", DataManager.EOD));
		reply = REPLY;
		query = null;
		// A second load after the failure must fetch again, not reuse a half-stored dataset; the
		// reset query proves the request went out.
		assertEquals(null, load());
		assertTrue(query != null);
		assertEquals(5, dm.getDataset("NSE.ABC.EOD", DataManager.EOD).size());
	}

	@Test
	public void lineReachesTheLastShownDate() throws Exception {
		TAPanel panel = openChart();
		panel.changeAllSecurityPlotTypes(1);		// line
		// scrolled back so that the view ends on the third day, which rises from 103 to 107
		panel.newEndDateByIndex(2);
		BufferedImage im = snapshot(panel);
		assertTrue(count(im, Color.red) > 100);
	}

	@Test
	public void addedMovingAverageIsDrawn() throws Exception {
		TAPanel panel = openChart();
		TA_baseIndicator ma = panel.indicatorMaster.createIndicator(param.MAVG, sec);
		// A period of 2 over five bars leaves 5 - 2 + 1 = 4 points, the count checked below.
		ma.setValue(0, 2);
		ma.setLocalVars();
		int h = panel.indicatorMaster.addIndicator(ma, param.MAVG);
		ma.add();
		panel.setIndicatorColorBySeries(h, Color.orange, 0);
		assertEquals(4, panel.PriceChart.getNumOfDataPoints(h));
		BufferedImage im = snapshot(panel);
		assertTrue(count(im, Color.orange) > 50);
	}

	@Test
	public void deletingAnIndicatorDeletesTheIndicatorsBuiltOnIt() throws Exception {
		TAPanel panel = openChart();
		int[] h = new int[3];
		for (int i = 0; i < 3; i++) {		// a moving average, then two averages of it
			// The first average is built on the security, the next two both on the first average,
			// so deleting it must take all three.
			TA_baseIndicator ma = panel.indicatorMaster.createIndicator(param.MAVG, i == 0 ? sec : h[0]);
			ma.setValue(0, 2);
			ma.setLocalVars();
			h[i] = panel.indicatorMaster.addIndicator(ma, param.MAVG);
			ma.add();
		}
		assertEquals(3, panel.indicatorMaster.indicatorHandles.size());
		panel.deleteIndicator(h[0]);
		assertEquals(0, panel.indicatorMaster.indicatorHandles.size());
		assertEquals(null, panel.PriceChart.FindGraph(h[2]));
	}

	@Test
	public void deletingTheBottomWindowGivesTheXaxisBackToTheWindowAbove() throws Exception {
		TAPanel panel = openChart();
		Plotarea base = panel.PriceChart.getPlotareaFromGraph(sec);
		// Adds a bottom window and deletes it at once; the x axis must return to the security's
		// plot area.
		panel.deleteWindow(panel.createWindow(false));
		assertTrue(base == ((Axis) panel.PriceChart.getXaxis()).plotarea);
	}

	@Test(timeout = 30000)
	public void movingAverageIsInverted() throws Exception {
		TAPanel panel = openChart();
		TA_baseIndicator ma = panel.indicatorMaster.createIndicator(param.MAVG, sec);
		ma.setValue(0, 2);
		ma.setLocalVars();
		int h = panel.indicatorMaster.addIndicator(ma, param.MAVG);
		ma.add();
		// "Invert Selected Graph": 1/104, lifted by 1000 to at least 1
		panel.invertGraph(h);
		// The first 2-bar average is of closes 105 and 103, that is 104.
		assertEquals(1000 / 104.0, panel.PriceChart.getYValue(h, 0), 1e-9);
	}

	/**
	 * The deprecated button-1 modifier mask, kept in a constant with its warning suppressed.
	 */
	@SuppressWarnings("deprecation")
	private static final int B1 = InputEvent.BUTTON1_MASK;

	/**
	 * Selects the tool, then sends press, a drag to the midpoint, a drag to the end and a release
	 * straight to the event handler, 10 ms apart.
	 */
	private void drag(TAPanel panel, int mode, int x1, int y1, int x2, int y2) {
		TA_events ev = panel.getEventsHandler();
		panel.setCursorMode(mode);
		long t = System.currentTimeMillis();
		ev.mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, t, B1, x1, y1, 1, false, MouseEvent.BUTTON1));
		ev.mouseDragged(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, t + 10, B1, (x1 + x2) / 2, (y1 + y2) / 2, 0, false, MouseEvent.BUTTON1));
		ev.mouseDragged(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, t + 20, B1, x2, y2, 0, false, MouseEvent.BUTTON1));
		ev.mouseReleased(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, t + 30, B1, x2, y2, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void trendLineAndFibonacciArcsAreDrawnAndRestoredFromTheirString() throws Exception {
		TAPanel panel = openChart();
		snapshot(panel);
		drag(panel, TA_events.TRENDLINE, 120, 300, 400, 120);
		drag(panel, TA_events.FARCS, 150, 250, 350, 150);
		drag(panel, TA_events.FANLINE, 100, 280, 300, 200);
		TechnicalChart c = panel.PriceChart;
		// Three drags must leave three study handles, listed comma-separated.
		assertEquals(3, new java.util.StringTokenizer(c.listStudyHandles(sec), ",").countTokens());
		String studies = c.studyToStringForGraph(sec);
		String line = c.getStudyDisplayString(((TA_graphobject) c.FindGraph(sec)).getStudyObjectFromHandle(
				Integer.parseInt(c.listStudyHandles(sec).split(",")[0])));
		// The trend line's text shows its start date, which falls in December 2026 like the bars.
		assertTrue(line, line.contains("From : ") && line.contains("/12/2026-"));
		BufferedImage drawn = snapshot(panel);

		c.deleteAllStudiesOnGraph(sec);
		assertEquals("", c.listStudyHandles(sec));
		// Removing the studies must change the image, so the later equal image proves they were
		// redrawn.
		assertFalse(Arrays.equals(pixels(drawn), pixels(snapshot(panel))));
		c.createStudyFromString(studies, sec);
		assertEquals(studies, c.studyToStringForGraph(sec));
		// Rebuilding from the string must restore the same string and the same pixels.
		assertTrue(Arrays.equals(pixels(drawn), pixels(snapshot(panel))));
	}

	@Test(timeout = 30000)
	public void cycleLinesWhoseDatesAreEqualAreDrawn() throws Exception {
		TAPanel panel = openChart();
		snapshot(panel);
		drag(panel, TA_events.CYCLELINE, 120, 300, 400, 120);
		TechnicalChart c = panel.PriceChart;
		TA_cyclelines cl = (TA_cyclelines) ((TA_graphobject) c.FindGraph(sec)).getStudyObjectFromHandle(
				Integer.parseInt(c.listStudyHandles(sec).split(",")[0].trim()));
		cl.setValue(1, cl.getValue(0));		// Study Attributes: end date set to the start date
		snapshot(panel);
		// and one saved with a period of 0
		String saved = c.studyToStringForGraph(sec);
		c.deleteAllStudiesOnGraph(sec);
		// Keeps everything up to the last '|' and puts 0 after it; rebuilding must give back the
		// saved string.
		c.createStudyFromString(saved.substring(0, saved.lastIndexOf('|') + 1) + "0", sec);
		snapshot(panel);
		assertEquals(saved, c.studyToStringForGraph(sec));
	}

	@Test
	public void autoLineOnTheVolumePaneDrawsNothing() throws Exception {
		TAPanel panel = openChart();
		panel.addVolume();
		snapshot(panel);
		drag(panel, TA_events.UPAUTOLINE, 100, 300, 400, 320);
		// An auto line dragged over the volume pane adds no study and returns the cursor to the
		// pointer.
		assertEquals("", panel.PriceChart.listStudyHandles(sec));
		assertEquals(TA_events.POINTER, panel.getEventsHandler().CursorMode);
	}

	@Test
	public void emptyTextIsRestoredFromItsString() throws Exception {
		TAPanel panel = openChart();
		snapshot(panel);
		// Text with an empty string, placed at 200, 200.
		panel.createText("", "Dialog", 12, "bold", Color.black, Color.white, 200, 200);
		TechnicalChart c = panel.PriceChart;
		String studies = c.studyToStringForGraph(sec);
		c.deleteAllStudiesOnGraph(sec);
		c.createStudyFromString(studies, sec);
		assertEquals(studies, c.studyToStringForGraph(sec));
	}

	@Test
	public void templateStringRebuildsIndicatorAndStudies() throws Exception {
		TAPanel panel = openChart();
		TA_baseIndicator ma = panel.indicatorMaster.createIndicator(param.MAVG, sec);
		ma.setValue(0, 2);
		ma.setLocalVars();
		int h = panel.indicatorMaster.addIndicator(ma, param.MAVG);
		ma.add();
		snapshot(panel);
		drag(panel, TA_events.TRENDLINE, 120, 300, 400, 120);
		MPApplet.ParametersInfo = param;		// as the terminal sets it at start
		// Saves the indicator, the trend line and the chart set-up as one string.
		String template = new SaveChart().createCumulativeChartString(panel);

		// what the page does when a chart is opened from a template
		final TAPanel copy = new TAPanel(new Choice(), new TextField(), new Scrollbar(), 1000, param.isAdvancedChart, param);
		copy.setRSCOn(null);
		copy.setDataManager(dm);
		final int[] copySec = new int[1];
		final CountDownLatch loaded = new CountDownLatch(1);
		copy.createChartFromString(new DataLoadEvents() {
			public String getRegisteredKey(String key, String requestTime) { return key; }
			public void dataLoaded(String s, String k, int b, String d, TAControl c) {
				// Builds the chart in the callback, once the data is loaded, then adds the studies
				// and indicators from the template.
				copySec[0] = copy.createChartPanel(d);
				copy.createStudies(copySec[0]);
				copy.createIndicators(true);
				loaded.countDown();
			}
			public void dataLoaderError(String s, String m) { loaded.countDown(); }
		}, "NSE.ABC.EOD", template, "http://127.0.0.1:" + server.getLocalPort()
				+ "/Services/TickerPlantServices.chartData", null, null, -1, null, true);
		assertTrue(loaded.await(20, TimeUnit.SECONDS));

		TechnicalChart c = copy.PriceChart;
		assertEquals(panel.PriceChart.studyToStringForGraph(sec), c.studyToStringForGraph(copySec[0]));
		String[] graphs = c.listGraphHandles(copy.getWindowHandleFromGraph(copySec[0])).split(",");
		// The copied window must hold two graphs, the security and the moving average after it.
		assertEquals(2, graphs.length);
		int copyMa = Integer.parseInt(graphs[1].trim());
		assertEquals(panel.PriceChart.getNumOfDataPoints(h), c.getNumOfDataPoints(copyMa));
		// The copied average must match the original in point count and in its fourth value.
		assertEquals(panel.PriceChart.getYValue(h, 3), c.getYValue(copyMa, 3), 1e-9);
	}

	private static int[] pixels(BufferedImage i) {
		// Reads every pixel as ARGB, row by row, with the image width as the row stride.
		return i.getRGB(0, 0, i.getWidth(), i.getHeight(), null, 0, i.getWidth());
	}
}
