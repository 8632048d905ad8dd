/*
 * Computes a swing index for each bar of a base security from that bar's and the previous bar's
 * open, high, low and close, scaled by the Limit Move parameter. addPoints reloads the parameter
 * and plots every point except those where calculateSI returns Double.MAX_VALUE. The price fields
 * are scratch state overwritten on each call.
 */
package tormedor.chart;

public class SwingIndex extends TA_baseIndicator {
	private double limitMove = 3;
	private double open, high, low, close, prevOpen, prevHigh, prevLow, prevClose;
	private double r = 0, k, numerator, denominator, swingIndex;

	SwingIndex(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;
		name = "SwingIndex";
		AddParam("Limit Move", 0, 1, 65500, 3, 3, "");
	}

	public String getParamString() {
		return "(" + getValue(0) + ")";
	}

	public void setLocalVars() {
		// The cast truncates a fractional limit to a whole number.
		limitMove = (int) getValue(0);
	}

	/**
	 * Bar 0 has no previous bar, and a zero r * limitMove gives the marker, so neither is plotted;
	 * when r cases tie, the later branch wins. Example: previous open 10, high 12, low 8, close
	 * 11, with current open 7 and close 6, gives k = 6, r = 6 - 1 - 0.25 = 4.75 and numerator = 5
	 * + 0.5 - 0.25 = 5.25. With limit 3 the result is 50 * 5.25 * 6 / 14.25, about 110.5.
	 */
	protected double calculateSI(int currentDataPoint) {

		if (currentDataPoint == 0)
			return Double.MAX_VALUE;

		open = PriceChart.getOpen(baseHandle, currentDataPoint);
		high = PriceChart.getHigh(baseHandle, currentDataPoint);
		low = PriceChart.getLow(baseHandle, currentDataPoint);
		close = PriceChart.getCurrent(baseHandle, currentDataPoint);

		prevOpen = PriceChart.getOpen(baseHandle, (currentDataPoint - 1));
		prevHigh = PriceChart.getHigh(baseHandle, (currentDataPoint - 1));
		prevLow = PriceChart.getLow(baseHandle, (currentDataPoint - 1));
		prevClose = PriceChart.getCurrent(baseHandle, (currentDataPoint - 1));

		k = Math.max(prevHigh - close, prevLow - close);

		if ((prevHigh - close) >= (prevLow - close) && (prevHigh - close) >= (prevHigh - prevLow))
			r = (prevHigh - close) - 0.5 * (prevLow - close) + 0.25 * (close - open);
		if ((prevLow - close) >= (prevHigh - close) && (prevLow - close) >= (prevHigh - prevLow))
			r = (prevLow - close) - 0.5 * (prevHigh - close) + 0.25 * (close - open);
		if ((prevHigh - prevLow) >= (prevHigh - close) && (prevHigh - prevLow) >= (prevLow - close))
			r = (prevHigh - prevLow) + 0.25 * (close - open);

		numerator = (prevClose - close) + 0.5 * (prevClose - prevOpen) + 0.25 * (close - open);

		if (r * limitMove != 0)
			swingIndex = 50 * numerator * k / (r * limitMove);
		else
			return Double.MAX_VALUE;
		return swingIndex;
	}

	public void addPoints(int startIndex) {
		double value = 0;
		setLocalVars();

		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
			value = calculateSI(i);

			if (value != Double.MAX_VALUE)
				PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), value);
		}

	}

	public void add() {
		addPoints(0);
	}

	public void update() {
		addPoints(0);
	}
}
