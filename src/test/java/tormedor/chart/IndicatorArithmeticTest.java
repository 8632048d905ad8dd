package tormedor.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.belmebex.tradeanywhereexe.ParametersInfo;

/**
 * Indicator arithmetic on a ten-bar series, without a display: each indicator is made, given its
 * parameters, added and calculated the way IndicatorDialog does it.
 */
public class IndicatorArithmeticTest {

	private static final double[] CLOSE = {10, 11, 10.5, 12, 13, 12.5, 14, 13.5, 15, 14};
	private static final double E = 1e-6;

	private TechnicalChart chart;
	private int security;
	private TA_indicatorCalculator calc;
	private ParametersInfo param = new ParametersInfo();

	@Before
	public void setUp() {
		chart = new TechnicalChart();
		chart.resize(600, 400);
		security = chart.CreateSecurity("ABC", 0);
		for (int i = 0; i < CLOSE.length; i++)
			chart.addDataToSecurity(security, 20261201000000.0 + i * 1000000.0, CLOSE[i] - 0.2, CLOSE[i] + 1,
					CLOSE[i] - 1, CLOSE[i], 1000 + i);
		calc = new TA_indicatorCalculatorAdvanced();
		calc.setTechnicalChart(chart);
		calc.setParameters(param, null, null);
	}

	private int add(int index, double... values) {
		return addOn(security, index, values);
	}

	private int addOn(int base, int index, double... values) {
		TA_baseIndicator I = calc.createIndicator(index, base);
		for (int i = 0; i < values.length; i++)
			I.setValue(i, values[i]);
		I.setLocalVars();
		int h = calc.addIndicator(I, index);
		I.add();
		return h;
	}

	private double value(int handle, int pos, int series) {
		return chart.getYValueBySeries(handle, pos, series);
	}

	@Test
	public void movingAverages() {
		int sma = add(param.MAVG, 3, 0, 0, 0, 0);
		assertEquals(8, chart.getNumOfDataPoints(sma));
		assertEquals(10.5, value(sma, 0, 0), E);
		assertEquals((11 + 10.5 + 12) / 3.0, value(sma, 1, 0), E);
		assertEquals(20261203000000.0, chart.getDate(sma, 0), 0);

		int ema = add(param.MAVG, 3, 0, 0, 1, 0);
		assertEquals(10.5, value(ema, 0, 0), E);
		assertEquals(11.25, value(ema, 1, 0), E);					// (12 - 10.5) * 2/4 + 10.5

		int wma = add(param.MAVG, 3, 0, 0, 2, 0);
		assertEquals((10 + 2 * 11 + 3 * 10.5) / 6.0, value(wma, 0, 0), E);
	}

	@Test
	public void triangularMovingAverage() {
		int tma = add(param.MAVG, 3, 0, 0, 3, 0);
		// average of the 3-bar simple averages at bars 2, 3 and 4: 10.5, 33.5/3 and 35.5/3
		assertEquals(20261205000000.0, chart.getDate(tma, 0), 0);
		assertEquals((10.5 + 33.5 / 3 + 35.5 / 3) / 3, value(tma, 0, 0), E);
	}

	@Test
	public void relativeStrengthIndex() {
		int rsi = add(param.RSI, 3, 0);
		// first value: gains 1, losses 0.5 over the period, RS 2
		assertEquals(100 - 100 / 3.0, value(rsi, 0, 0), E);
		// then smoothed: up (1/3*2 + 1.5)/3, down (0.5/3*2)/3, RS 6.5
		assertEquals(100 - 100 / 7.5, value(rsi, 1, 0), E);
	}

	@Test
	public void macdLine() {
		int macd = add(param.MACD, 5, 3, 2);
		assertEquals(6, chart.getNumOfDataPoints(macd));
		assertEquals(0.0729166667, value(macd, 0, 0), E);
		assertEquals(0.4705423740, value(macd, 4, 0), E);
	}

	@Test
	public void macdSignalLine() {
		int macd = add(param.MACD, 5, 3, 2);
		// the 2-period signal starts on the second MACD point, seeded with that point
		assertEquals(value(macd, 1, 0), chart.getYValueBySeries(macd, chart.getDate(macd, 1), 1), E);
	}

	@Test
	public void adxCountsAGapDownInTheTrueRange() {
		int gap = chart.CreateSecurity("GAP", 0);
		double[][] hlc = {{11, 9, 10}, {13, 10, 12}, {9, 8, 8.5}, {10, 8.5, 9.5}};
		for (int i = 0; i < hlc.length; i++)
			chart.addDataToSecurity(gap, 20261201000000.0 + i * 1000000.0, hlc[i][2], hlc[i][0], hlc[i][1], hlc[i][2], 1000);
		int adx = addOn(gap, param.DMADX, 2);
		// bar 2 opens below the previous close 12: true range 12 - 8 = 4. +DI 18 and -DI 36 give
		// DX 33 there, +DI 35 and -DI 24 give DX 19 on bar 3, so ADX (33 + 19) / 2 = 26.
		assertEquals(20261204000000.0, chart.getDate(adx, 0), 0);
		assertEquals(26, value(adx, 0, 0), 0);
	}

	@Test
	public void bollingerBandsShifted() {
		int bb = add(param.BBands, 3, 2, 1, 0, 0);
		// shifted one bar: mean and deviation both of bars 0 to 2, drawn at bar 3
		double sd = Math.sqrt((0.25 + 0.25 + 0) / 3);
		assertEquals(20261204000000.0, chart.getDate(bb, 0), 0);
		assertEquals(10.5 + 2 * sd, value(bb, 0, 0), E);
	}

	@Test
	public void bollingerBands() {
		int bb = add(param.BBands, 3, 2, 0, 0, 0);
		double sd = Math.sqrt((0.25 + 0.25 + 0) / 3);
		assertEquals(10.5 + 2 * sd, value(bb, 0, 0), E);
		assertEquals(10.5, value(bb, 0, 1), E);
		assertEquals(10.5 - 2 * sd, value(bb, 0, 2), E);
	}

	@Test
	public void envelopeShifted() {
		int env = add(param.ENV, 3, 10, 1, 0, 0);
		// shifted one bar right: the 10 % bands of the average of bars 0 to 2, drawn at bar 3
		assertEquals(20261204000000.0, chart.getDate(env, 0), 0);
		assertEquals(10.5 * 1.1, value(env, 0, 0), E);
		assertEquals(10.5 * 0.9, value(env, 0, 1), E);
		// shifted one bar left: the same bands drawn at bar 1, and the last ones at bar 8
		int left = add(param.ENV, 3, 10, -1, 0, 0);
		assertEquals(20261202000000.0, chart.getDate(left, 0), 0);
		assertEquals(10.5 * 1.1, value(left, 0, 0), E);
		assertEquals(8, chart.getNumOfDataPoints(left));
	}

	@Test
	public void stochasticK() {
		int st = add(param.STOCH, 3, 1, 2, 0);
		// bar 4: close 13, lowest low 9.5, highest high 14 over three bars
		assertEquals(20261205000000.0, chart.getDate(st, 0), 0);
		assertEquals(3.5 / 4.5 * 100, value(st, 0, 0), E);
	}

	@Test
	public void stochasticSignalEndsOnTheCurrentK() {
		int st = add(param.STOCH, 3, 1, 2, 0);
		// simple 2-period %D at the third %K point: that point and the one before it
		assertEquals((value(st, 1, 0) + value(st, 2, 0)) / 2, chart.getYValueBySeries(st, chart.getDate(st, 2), 1), E);
	}

	@Test
	public void swingIndexDividesByThePreviousRange() {
		int si = add(param.SI, 3);
		// bar 2: the previous bar's range 12 - 10 is the largest, so r = 2 + 0.25 * 0.2; numerator
		// 0.5 + 0.5 * 0.2 + 0.25 * 0.2 = 0.65, k = 12 - 10.5
		assertEquals(20261203000000.0, chart.getDate(si, 1), 0);
		assertEquals(50 * 0.65 * 1.5 / (2.05 * 3), value(si, 1, 0), E);
	}

	@Test
	public void parabolicSarInADowntrend() {
		int down = chart.CreateSecurity("DOWN", 0);
		double[] c = new double[45];
		for (int i = 0; i < c.length; i++) {
			// 40 bars falling by 2, then 5 bars rising by 2
			c[i] = i < 40 ? 100 - 2 * i : 22 + 2 * (i - 39);
			chart.addDataToSecurity(down, 20261201000000.0 + i * 1000000.0, c[i], c[i] + 1, c[i] - 1, c[i], 1000);
		}
		int sar = addOn(down, param.PSAR, 0.02, 0.2);
		// the SAR (first drawn at bar 3) stays above the highs of its bar and the bar before
		for (int i = 4; i <= 40; i++)
			assertTrue("bar " + i, value(sar, i - 3, 0) > Math.max(c[i - 1], c[i]) + 1);
		// AF stops at 0.22, so the SAR settles 2 * 0.78 / 0.22 above the lowest low (bar 38)
		assertEquals(2 * 0.78 / 0.22, value(sar, 39 - 3, 0) - (c[38] - 1), 0.01);
		// bar 41's high 27 reaches the SAR: it reverses to the downtrend's lowest low (bar 39),
		// then stays below the lows of its bar and the bar before
		assertEquals(c[39] - 1, value(sar, 41 - 3, 0), E);
		for (int i = 42; i < c.length; i++)
			assertTrue("bar " + i, value(sar, i - 3, 0) < Math.min(c[i - 1], c[i]) - 1);
	}

	@Test
	public void ultimateOscillatorLeavesOutACycleWithNoActivity() {
		int flat = chart.CreateSecurity("FLAT", 0);
		for (int i = 0; i < 17; i++) {
			// bars 15 and 16 do not move at all
			double c = i < 15 ? CLOSE[i % 10] : 12, r = i < 15 ? 1 : 0;
			chart.addDataToSecurity(flat, 20261201000000.0 + i * 1000000.0, c, c + r, c - r, c, 1000);
		}
		int uo = addOn(flat, param.UO, 2, 8, 15);
		// bars 14 and 15 have a value; on bar 16 the 2-bar cycle has no activity, so it has none
		assertEquals(2, chart.getNumOfDataPoints(uo));
		assertEquals(20261216000000.0, chart.getDate(uo, 1), 0);
		assertTrue(Math.abs(value(uo, 1, 0)) <= 100);
	}

	@Test
	public void recalculationStartsAfresh() {
		int sar = add(param.PSAR, 0.02, 0.2);
		int wad = add(param.WAD);
		double[] first = new double[CLOSE.length];
		for (int i = 3; i < CLOSE.length; i++)
			first[i] = value(sar, i - 3, 0);
		double lastAd = value(wad, 8, 0);
		// a change event (compression) clears the indicators on the security and calculates them again
		chart.isChangeEvent = true;
		calc.reCalculateIndicator(security);
		chart.isChangeEvent = false;
		for (int i = 3; i < CLOSE.length; i++)
			assertEquals("SAR bar " + i, first[i], value(sar, i - 3, 0), E);
		assertEquals(lastAd, value(wad, 8, 0), E);
	}
}
