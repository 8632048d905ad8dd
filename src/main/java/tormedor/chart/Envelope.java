package tormedor.chart;

/* Envelope Indicator
      Used to create percent bands around the graph data.
      Uses three different MA techniques and has a vertical
      and horizontal shift parameter
*/

public class Envelope extends TA_baseIndicator {
	// members
	private int type = 0; // Moving Average Structure
	private int period = 25; // How many data points to use in the MA
	private int series = 0; // Which price series
	private int horizontalShift = 0; // How much of the bands are shifted to the
										// right, behind
	private int verticalShift = 5; // How much of the bands are shifted
									// vertically from original data points.
	private double pValue = 0.0; // Previous MA value to Current MA Value

	Envelope(TechnicalChart p, int g) {
		// This indicator has 2 series and is on the graph itself
		// so let the super class know that.
		PriceChart = p;

		baseHandle = g;
		name = "Envelope";
		numOfSeries = 2;
		setIsOnGraph(true);
		AddParam("Time Periods", 0, 1, 65500, 14, 14, "");
		AddParam("Vertical Shifts", 0, -100, 100, 0, 0,
				"");
		AddParam("Horizontal Shifts", 0, -65500, 65500, 0, 0, "");
		AddParam("Method", 1, 0, 0, 0, 0,
				MOVMETHODS);
		if (PriceChart.isSecurity(baseHandle)) {
			if (PriceChart.isTickChart(baseHandle)) {
				AddParam("Price Field", 1, 0, 0, 0, 0,
						CURRENT);
			} else {
				AddParam("Price Field", 1, 0, 0, 0, 0,
						SERIES);
			}
		} else {
			AddParam("Price Field", 1, 0, 0, 0, 0,
					"Indicator");
		}
	} // end constructor

	public String getParamString() {
		return "(" + getValue(0) + ":" + getTypeShortString(3, false) + ":"
				+ getSeriesShortString(4) + ")";
	}

	public void setLocalVars() {
		period = (int) getValue(0);
		verticalShift = (int) getValue(1);
		horizontalShift = (int) getValue(2);
		type = (int) getValue(3);
		series = (int) getValue(4);
	} // end setLocalVars

	/**
	 * Window covers indices p-period+1 through p. An exception leaves a partial sum, which is
	 * still divided by period.
	 */
	private double simpleMovingAverage(int p, boolean ind) {
		double value = 0;
		try {
			for (int x = 0; x < period; x++) {
				// For a price base, series selects the field: 0 uses the Y value, 1 Low, 2 High, 3
				// Open. An indicator base always uses its Y value.
				if (!ind) {
					if (series == CLOSE)
						value += PriceChart.getYValue(baseHandle, p
								- period + x + 1);
					else if (series == HIGH)
						value += PriceChart.getHigh(baseHandle, p
								- period + x + 1);
					else if (series == LOW)
						value += PriceChart.getLow(baseHandle, p
								- period + x + 1);
					else if (series == OPEN)
						value += PriceChart.getOpen(baseHandle, p
								- period + x + 1);
				} else {
					value += PriceChart.getYValue(baseHandle, p
							- period + x + 1);
				}
			} // endfor
		} catch (Exception e) {
		}

		value = value / period;

		return value;
	} // end simpleMovingAverage

	private double weightedMovingAverage(int p, boolean ind) {
		double value = 0;
		int weights = 0;

		for (int x = 0; x < period; x++) {
			if (!ind) {
				if (series == CLOSE)
					value += (x + 1)
							* PriceChart.getCurrent(baseHandle, p
									- period + x + 1);
				else if (series == HIGH)
					value += (x + 1)
							* PriceChart.getHigh(baseHandle, p
									- period + x + 1);
				else if (series == LOW)
					value += (x + 1)
							* PriceChart.getLow(baseHandle, p
									- period + x + 1);
				else if (series == OPEN)
					value += (x + 1)
							* PriceChart.getOpen(baseHandle, p
									- period + x + 1);
			} else {
				value += (x + 1) * PriceChart.getYValue(baseHandle, p - period
						+ x + 1);
			}
			weights += (x + 1);
		} // endfor
		value = value / weights;

		return value;
	} // end weightedMovingAverage

	/**
	 * Averages the simple averages of the period points ending at p, so it needs 2 * (period - 1)
	 * earlier points.
	 */
	private double triangularMovingAverage(int p, boolean ind) {
		double value = 0;
		for (int x = 0; x < period; x++)
			value += simpleMovingAverage(p - x, ind);
		return value / period;
	} // end triangularMovingAverage

	private double exponentialMovingAverage(int p, boolean ind) {
		double value = 0;

		// The first full window, at p == period-1, is seeded with the simple average. After that,
		// pValue must hold the previous result.
		if (p == period - 1) { // Special case for the first average.
			// Seeds the average with the simple moving average.
			value = simpleMovingAverage(p, ind);
		} // endif

		else {
			if (!ind) {
				if (series == CLOSE)
					value = PriceChart.getCurrent(baseHandle, p);
				else if (series == HIGH)
					value = PriceChart.getHigh(baseHandle, p);
				else if (series == LOW)
					value = PriceChart.getLow(baseHandle, p);
				else if (series == OPEN)
					value = PriceChart.getOpen(baseHandle, p);
			} else {
				value = PriceChart.getYValue(baseHandle, p);
			}
			// The smoothing factor is 2/(period+1).
			value = (value - pValue) * 2.0 / (period + 1.0) + pValue;
		} // endelse

		return value;
	} // end exponentialMovingAverage

	public void addPoints(int start) {
		double value = 0;
		boolean ind = false;
		// An indicator base graph has only Y values, so the price-field choice is bypassed.
		if (PriceChart.FindGraph(baseHandle) instanceof TA_indicator)
			ind = true;

		setLocalVars();

		for (int i = start; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
			// The bands drawn at bar i are those of bar i - horizontalShift.
			if (i - horizontalShift >= period - 1 && i - horizontalShift < PriceChart.getNumOfDataPoints(baseHandle)) {
				// Get the Simple Moving average
				if (type == SIMPLE) {
					value = simpleMovingAverage(i - horizontalShift, ind);
				} // endif

				// Get the Weighted Moving average
				if (type == WEIGHTED) {
					value = weightedMovingAverage(i - horizontalShift, ind);
				} // endif

				// Get the Exponential Moving average
				if (type == EXPONENTIAL) {
					value = exponentialMovingAverage(i - horizontalShift, ind);
					if (value != Double.MAX_VALUE) {
						pValue = value; // Reset previous average value
					} // endif
				} // endelse if

				// Get the Triangular Moving average
				if (type == TRIANGULAR) {
					if (i - horizontalShift < 2 * (period - 1))
						continue;
					value = triangularMovingAverage(i - horizontalShift, ind);
				} // endif
				// The bands are percentages of the average. For example, an average of 200 with a
				// shift of 5 gives 210 for series 0 and 190 for series 1.
				double UPValue = (value * (verticalShift + 100) / 100.0);
				if ((UPValue != Double.MAX_VALUE)) {
					PriceChart.addDataToIndicator(indHandle, 0, PriceChart
							.getDate(baseHandle, i), UPValue);
				} // endif
				double DNValue = (value * (100 - verticalShift) / 100.0);

				if ((DNValue != Double.MAX_VALUE)) {
					PriceChart.addDataToIndicator(indHandle, 1, PriceChart
							.getDate(baseHandle, i), DNValue);
				}
			} // endif
		} // endfor
	} // endaddPoint

	public void add() {
		addPoints(0);
	}

	public void update() {
		addPoints(0);
	}

}
