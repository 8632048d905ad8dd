package tormedor.chart;

/**
 * The R-Square indicator attempts to show what portion of recent price action can be attributed to the trend. The higher
 * the R-Squared is above it's trend line, the stronger the trend.
 * 
 * 
 */
public class RSquare extends TA_baseIndicator {
	private int period = 12; // time period
	private int series = 0;
	private double q1, q2, q3;
	private int lowerIndex;

	/**
	 * Build the Default Parameters.
	 */
	RSquare(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;

		name = "RSquare";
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
		return ("(" + getSeriesShortString(0) + ")");
	}

	/**
	 * put the arrayList values into the local vars
	 */
	public void setLocalVars() {
		period = (int) getValue(0);
		series = (int) getValue(1);
	}

	/**
	 * Return the current RegVal.
	 */
	protected double calculateRSQ(int currentDataPoint, boolean ind) {

		double y = 0;
		double sumX = 0;
		double sumSqrX = 0;
		double sumSqrY = 0;
		double sumSqrXY = 0;
		double sumSqrYY = 0;
		double sumY = 0;
		double sumXY = 0;
		double sumXY1 = 0;

		double X = 1.0;
		double rSqValue;

		// Window runs from lowerIndex up to the current point, with X counting 1, 2, 3... across
		// it; lowerIndex moves up by one per call, so calls must come in increasing point order.
		for (int index = lowerIndex; index <= currentDataPoint; index++) {
			sumX = sumX + X;
			sumSqrX = X * X;
			sumSqrXY = sumSqrXY + sumSqrX;
			y = getFieldValue(index, series, ind);
			sumY = sumY + y;
			sumSqrY = y * y;
			sumSqrYY = sumSqrYY + sumSqrY;
			sumXY1 = X * y;
			sumXY = sumXY + sumXY1;
			X++;
		}
		// Sums are divided by period, not by the count of points in the window, so the two only
		// agree when the window holds exactly period points.
		q1 = sumXY - (sumX * sumY / period);
		q2 = sumSqrXY - (sumX * sumX / period);
		q3 = sumSqrYY - (sumY * sumY / period);
		lowerIndex++;

		// A zero denominator is returned as Double.MAX_VALUE, which addPoints treats as "no value"
		// and skips.
		if (q2 * q3 == 0)
			return Double.MAX_VALUE;
		else {
			// Square of the correlation between X and y, e.g. a straight rising line gives q1*q1
			// equal to q2*q3, so the result is 1.0.
			rSqValue = q1 * q1 / (q2 * q3);
			return rSqValue;
		}

	}

	// /////////////////////////////////////////////////////////////////
	// method: getFieldValue
	// Desc: Return the data value for the field passed and a given
	// index
	// /////////////////////////////////////////////////////////////////
	protected double getFieldValue(int index, int series, boolean ind) {
		double value = 0;
		// Series indexes follow the "Close,Low,High,Open" order: 0 close via getYValue, 1 low, 2
		// high, 3 open.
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

		ind = (PriceChart.FindGraph(baseHandle) instanceof TA_indicator); // is
		// baseGraph
		// an
		// indicator
		// or
		// not.
		setLocalVars(); // put the arrayList values into the local vars
		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
			// The first value is produced at index period - 1, the first point with a full window
			// behind it.
			if (i >= period - 1) {
				value = calculateRSQ(i, ind);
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
		// update resets the window start, while add does not, so repeated add calls keep the old
		// lowerIndex.
		lowerIndex = 0;
		addPoints(0);
	}

} // end of the class
