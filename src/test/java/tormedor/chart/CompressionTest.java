/*
 * Builds small daily or minute datasets in a DataManager and checks the bars its compression
 * derives from them: weekly open, high, low, close and volume, the stamp of a week whose boundary
 * falls on a month's first day, half-year grouping, and five-minute bars extended by live ticks.
 * Each test makes its own DataManager, so no state is shared between tests.
 */
package tormedor.chart;

import static org.junit.Assert.assertEquals;

import java.awt.Choice;
import java.awt.Scrollbar;
import java.awt.TextField;

import org.junit.Test;

import com.belmebex.tradeanywhereexe.ParametersInfo;

/**
 * Compression of daily bars into weekly bars (the chart's compression choice).
 */
public class CompressionTest {

	// Monday 30 Nov 2026 to Friday 11 Dec 2026, weekdays only
	private static final int[] DAYS = {20261130, 20261201, 20261202, 20261203, 20261204,
			20261207, 20261208, 20261209, 20261210, 20261211};

	/**
	 * For day i: open 100 + i, high 110 + i * (i % 3), low 90 - i, close 105 + i, volume 10 * (i +
	 * 1). Week one (i 0 to 4) then has highs 110, 111, 114, 110, 114, so high 114, low 86, close
	 * 109 and volume 150; week two has highs up to 126 (i = 8), low 81, close 114 and volume 400.
	 */
	private DataManager daily() {
		DataManager dm = new DataManager(null);
		dm.createDataset("NSE.ABC.EOD");
		for (int i = 0; i < DAYS.length; i++)
			dm.addEodDatapoints("NSE.ABC.EOD", DAYS[i] * 1000000.0, 100 + i, 110 + i * (i % 3), 90 - i, 105 + i, 10 * (i + 1), 0, 0, 0);
		return dm;
	}

	/**
	 * Every field must match exactly, with a delta of 0.
	 */
	private static void assertBar(TA_datum d, double o, double h, double l, double c, double v) {
		assertEquals(o, d.getOpen(), 0);
		assertEquals(h, d.getHigh(), 0);
		assertEquals(l, d.getLow(), 0);
		assertEquals(c, d.getClose(), 0);
		assertEquals(v, d.getVolume(), 0);
	}

	@Test
	public void weekEndingOnTheFirstOfAMonth() {
		// Monday 27 Apr 2026 to Tuesday 5 May 2026; the first week's boundary is Friday 1 May,
		// and a bar is stamped the day before its boundary
		int[] days = {20260427, 20260428, 20260429, 20260430, 20260501, 20260504, 20260505};
		DataManager dm = new DataManager(null);
		dm.createDataset("NSE.ABC.EOD");
		for (int i = 0; i < days.length; i++)
			dm.addEodDatapoints("NSE.ABC.EOD", days[i] * 1000000.0, 100, 110, 90, 105, 10, 0, 0, 0);
		// A factor of 1 makes one bar per week.
		TA_dataset w = dm.getCompressedDataset("NSE.ABC.EOD", DataManager.EOD, DataManager.WEEKLY, 1);
		assertEquals(20260430000000.0, ((TA_datum) w.getDataElementAt(0)).getDate(), 0);
	}

	@Test
	public void juneIsInTheFirstHalfYear() {
		int[] days = {20250610, 20250620, 20250705, 20251210};
		DataManager dm = new DataManager(null);
		dm.createDataset("NSE.ABC.EOD");
		for (int i = 0; i < days.length; i++)
			dm.addEodDatapoints("NSE.ABC.EOD", days[i] * 1000000.0, 100, 110, 90, 105, 10, 0, 0, 0);
		TA_dataset h = dm.getCompressedDataset("NSE.ABC.EOD", DataManager.EOD, DataManager.HALFYEARLY, 1);
		assertEquals(2, h.size());
		// The two June days form the first half-year bar, stamped 30 Jun with volume 10 + 10; July
		// and December form the second.
		assertEquals(20250630000000.0, ((TA_datum) h.getDataElementAt(0)).getDate(), 0);
		assertEquals(20, ((TA_datum) h.getDataElementAt(0)).getVolume(), 0);
	}

	@Test
	public void weeklyBars() {
		TA_dataset w = daily().getCompressedDataset("NSE.ABC.EOD", DataManager.EOD, DataManager.WEEKLY, 1);
		assertEquals(2, w.size());
		assertBar((TA_datum) w.getDataElementAt(0), 100, 114, 86, 109, 150);
		assertBar((TA_datum) w.getDataElementAt(1), 105, 126, 81, 114, 400);
	}

	@Test
	public void liveTickOpensTheNextFiveMinuteBarOfTheGrid() {
		// 1 Dec 2026 10:01 to 10:09; five-minute bars end at 10:05 and 10:10 (needs a display)
		DataManager dm = new DataManager(null);
		dm.createDataset("NSE.ABC.I");
		for (int m = 1; m <= 9; m++)
			dm.addIntraDayDatapoints("NSE.ABC.I", 20261201100000.0 + m * 100, 100, 100, 100, 100 + m, 10);
		ParametersInfo param = new ParametersInfo();
		TAPanel panel = new TAPanel(new Choice(), new TextField(), new Scrollbar(), 1000, param.isAdvancedChart, param);
		panel.setRSCOn(null);
		panel.setDataManager(dm);
		int sec = panel.CreateSecurity("NSE.ABC.I", panel.getBaseWindowHandle());
		panel.setIntradayDataset(sec, "NSE.ABC.I", false);
		// Five-minute compression, after which the last bar is stamped at its grid end 10:10.
		panel.applyCompression(DataManager.MINUTE, 5);
		TA_security s = (TA_security) panel.PriceChart.FindGraph(sec);
		assertEquals(20261201101000.0, s.getLastDate(), 0);

		panel.updateIntradayData(sec, 20261201101200.0, 111, 10);	// a tick at 10:12
		// The 10:12 tick opens the bar ending at 10:15.
		assertEquals(20261201101500.0, s.getLastDate(), 0);
		panel.updateIntradayData(sec, 20261201102300.0, 112, 10);	// and one at 10:23
		// The 10:23 tick lands in the bar ending at 10:25; no bar ending at 10:20 is left as the
		// last one.
		assertEquals(20261201102500.0, s.getLastDate(), 0);
	}
}
