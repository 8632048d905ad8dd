package tormedor.chart;

/**
 * The purpose of the RSI is to assess the internal strength of the prices of a stock by evaluating price changes and
 * seeing which of its component parts are greater, with that greater-than-average portion becoming a fraction of the
 * RSI. Thus, the relative strength index is a technical momentum price indicator that compares the magnitude of recent
 * stock price gains with the magnitude of recent price losses, attempting to determine overbought and oversold
 * conditions or divergences.
 * 
 * 
 */
public class RelativeStrengthIndex extends TA_baseIndicator {
	private int period = 14; // time period
	private int series = 0;
	private double up, down, rs, avgUp, avgDown, price,
			previousPrice;
	private boolean firstTime = false;

	/**
	 * Build the Default Parameters.
	 */
	RelativeStrengthIndex(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;

		name = "Relative Strenght Index ";
		AddParam("Time Periods", 0, 1, 65500, 14,
				14, "");
		if (PriceChart.isSecurity(baseHandle)) {
			if (PriceChart.isTickChart(baseHandle)) {
				AddParam("Price Field", 1, 0, 0, 0,
						0, CURRENT);
			} else {
				AddParam("Price Field", 1, 0, 0, 0,
						0, SERIES);
			}
		} else {
			AddParam("Price Field", 1, 0, 0, 0, 0,
					"Indicator");
		}

	}

	/**
	 * Get the settings for this line.
	 */
	public String getParamString() {
		return ("(" + getValue(0) + "," + getSeriesShortString(0) + ")");
	}

	/**
	 * put the arrayList values into the local vars
	 */
	public void setLocalVars() {
		period = (int) getValue(0);
		series = (int) getValue(1);
	}

	// /////////////////////////////////////////////////////////////////
	// method: calculateRSI
	// Desc: Return the current RSI value
	// /////////////////////////////////////////////////////////////////
	protected double calculateRSI(int currentDataPoint, boolean ind) {
		double result = 0;

		// Point zero has no previous price, so no change can be measured there.
		if (currentDataPoint == 0)
			return Double.MAX_VALUE;

		// first time through.
		// Gains are the positive differences in price changes and losses are
		// the negative differences.
		if (firstTime) {

			for (int i = 1; i < period; i++) {
				price = getFieldValue(i, series, ind);
				previousPrice = getFieldValue(i - 1, series, ind);
				// An unchanged price counts as a gain of zero and adds nothing to avgDown.
				if (price >= previousPrice) {
					avgUp += price - previousPrice;
				} else {
					avgDown += previousPrice - price;
				}
			}
			firstTime = false;
			avgUp = avgUp / period;
			avgDown = avgDown / period;
			// When there are no losses, result stays 0 and the RSI becomes 100.
			if (avgDown != 0) {
				result = avgUp / avgDown;
				result = result + 1.0;
				result = 100.0 / result;
			}
			result = 100.0 - result;
			return result;
		}

		price = getFieldValue(currentDataPoint, series, ind);
		previousPrice = getFieldValue(currentDataPoint - 1, series, ind);
		if (price >= previousPrice) {
			// Wilder smoothing: the new average is (old * (period - 1) + change) / period, e.g.
			// period 14, old 1.0, gain 2.0 gives (13 + 2) / 14 ≈ 1.07.
			avgUp = ((avgUp * (period - 1)) + price - previousPrice);
			avgDown = avgDown * (period - 1);
		} else {
			avgDown = ((avgDown * (period - 1)) + previousPrice - price);
			avgUp = avgUp * (period - 1);

		}

		avgDown = avgDown / period;
		avgUp = avgUp / period;
		if (avgDown != 0) {
			result = avgUp / avgDown;
			result = result + 1.0;
			result = 100.0 / result;
		}

		result = 100.0 - result;
		return result;
	}

	// /////////////////////////////////////////////////////////////////
	// method: getFieldValue
	// Desc: Return the data value for the field passed and a given
	// index
	// /////////////////////////////////////////////////////////////////
	protected double getFieldValue(int index, int series, boolean ind) {
		double value = 0;
		if (!ind) { // if not an indicator
			if (series == OPEN)
				value = PriceChart.getOpen(baseHandle, index);
			if (series == LOW)
				value = PriceChart.getLow(baseHandle, index);
			if (series == HIGH)
				value = PriceChart.getHigh(baseHandle, index);
			if (series == CLOSE)
				value = PriceChart.getYValue(baseHandle, index);
		} else
			// if an indicator then just get the y value
			value = PriceChart.getYValue(baseHandle, index);

		return value;
	}

	/**
	 * add all values in the current dataset.
	 */
	public void addPoints(int startIndex) {
		double value = 0, pValue = 0;
		boolean ind = false;
		// Averages and firstTime are reset on every pass because the smoothed state depends on
		// every point from the start, so each pass recomputes the whole series.
		firstTime = true;
		avgUp = 0;
		avgDown = 0;

		ind = (PriceChart.FindGraph(baseHandle) instanceof TA_indicator); // is
		// baseGraph
		// an
		// indicator
		// or
		// not.
		setLocalVars(); // put the arrayList values into the local vars
		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
			// The seeding pass runs at index period - 1, the first point with period - 1 changes
			// behind it.
			if (i >= period - 1) {
				value = calculateRSI(i, ind);
				if (value != Double.MAX_VALUE) {
					PriceChart.addDataToIndicator(indHandle, PriceChart
							.getDate(baseHandle, i), value);
					pValue = value;
				}

			}
		}
	}

	/**
	 * Add the line to the graph.
	 */
	public void add() {
		addPoints(0);
	}

	/**
	 * Update the line to the graph.
	 */
	public void update() {
		addPoints(0);
	}

} // end of the class
