package tormedor.chart;

/* Ease Of Movement Equation
      This equation compares the Box Ratio to the price
      midpoint movement, smoothed over the period.
*/

public class EaseOfMovement extends TA_baseIndicator {
	// members
	private int period = 14;
	private int type = 0;
	private double pValue; // Previous MA value to Current MA Value
	private double EOMArray[]; // Machinations from Equation

	EaseOfMovement(TechnicalChart p, int g) {
		PriceChart = p;
		baseHandle = g;
		name = "Ease  Of Movement";
		AddParam("Time Periods", 0, 1, 65500, 14, 14, "");
		AddParam("Method", 1, 0, 0, 0, 0,
				MOVMETHODS);
	}

	public String getParamString() {
		return "(" + getValue(0) + ":" + getTypeShortString(1, false) + ")";
	}

	public void setLocalVars() {
		period = (int) getValue(0);
		type = (int) getValue(1);
	}

	protected double CalculateHighLow(int i) {
		double high, low;
		high = low = 0;

		high = PriceChart.getHigh(baseHandle, i);
		low = PriceChart.getLow(baseHandle, i);
		return ((high + low) / 2);
	}

	protected double CalculateBoxRatio(int i) {
		double high, low;
		high = low = 0;

		high = PriceChart.getHigh(baseHandle, i);
		low = PriceChart.getLow(baseHandle, i);
		// The volume is divided by 10000 times the bar's range, which gives the box ratio.
		return (PriceChart.getVolume(baseHandle, i) / (10000.0 * (high - low)));

		// The 10,000 scales the volume into a reasonable range
	}

	private double simpleMovingAverage(int i) {
		double value = 0;

		// Averages the period entries before i; entry i itself is not included.
		for (int x = i - period; x < i; x++) {
			value += EOMArray[x];
		}

		value = value / period;

		return value;
	}

	private double weightedMovingAverage(int i) {
		double value = 0;
		int weights = 0;

		// Covers the same period entries before i as the simple average. Weights are the
		// position in the window, from 1 for the oldest entry to period for entry i - 1.
		for (int x = i - period; x < i; x++) {
			value += (x - i + period + 1) * EOMArray[x];
			weights += (x - i + period + 1);
		} // endfor
		value = value / weights;

		return value;
	}

	private double exponentialMovingAverage(int i) {
		double value = 0;

		// The first average, at i == period, is seeded with the simple average. Later calls rely
		// on pValue holding the previous result.
		if (i == period) { // Special case for the first average.
			// Seeds the average with the simple moving average.
			value = simpleMovingAverage(i);
		} // endif

		else {
			value = EOMArray[i];
			// The smoothing factor is 2/(period+1), for example 2/15, about 0.133, for period 14.
			value = (value - pValue) * 2.0 / (period + 1.0) + pValue;
		} // endelse

		return value;
	}

	/**
	 * Averages the simple averages of the period points ending at i, so it needs 2 * period - 1
	 * earlier entries.
	 */
	private double triangularMovingAverage(int i) {
		double value = 0;
		for (int x = 0; x < period; x++)
			value += simpleMovingAverage(i - x);
		return value / period;
	}

	public void calculateEOM() {

		// The array is filled once and refilled when the number of data points has changed
		// since.
		if (EOMArray == null || EOMArray.length != PriceChart.getNumOfDataPoints(baseHandle)) {
			double value;
			EOMArray = new double[PriceChart.getNumOfDataPoints(baseHandle)];

			// Midpoint move relative to the previous point, divided by the
			// box ratio.
			for (int x = 1; x < PriceChart.getNumOfDataPoints(baseHandle); x++) {
				value = (CalculateHighLow(x) - CalculateHighLow(x - 1))
						/ CalculateBoxRatio(x);

				// Entry k holds the move from bar k to bar k+1. The last slot is never written and
				// stays 0.
				EOMArray[x - 1] = value;
			}
		}
	}

	public void addPoints(int start) {
		double value = 0;
		pValue = 0;

		setLocalVars();

		// The loop stops one point short of the end, matching the last filled EOMArray entry.
		for (int i = start; i < PriceChart.getNumOfDataPoints(baseHandle) - 1; i++) {
			if (i >= period) {
				calculateEOM();

				// Get the Simple Moving average
				if (type == SIMPLE) {

					value = simpleMovingAverage(i);

					if (value != Double.MAX_VALUE) {
						PriceChart.addDataToIndicator(indHandle, PriceChart
								.getDate(baseHandle, i), value);
					} // endif
				} // endif

				// Get the Weighted Moving average
				else if (type == WEIGHTED) {

					value = weightedMovingAverage(i);

					if (value != Double.MAX_VALUE) {
						PriceChart.addDataToIndicator(indHandle, PriceChart
								.getDate(baseHandle, i), value);
					} // endif
				} // endelse if

				// Get the Exponential Moving average
				else if (type == EXPONENTIAL) {

					value = exponentialMovingAverage(i);

					if (value != Double.MAX_VALUE) {
						PriceChart.addDataToIndicator(indHandle, PriceChart
								.getDate(baseHandle, i), value);
						// The next exponential step builds on this value.
						pValue = value; // Reset previous average value
					} // endif
				} // endelse if

				// Get the Triangular Moving average
				else if (type == TRIANGULAR && i >= 2 * period - 1) {

					value = triangularMovingAverage(i);
					PriceChart.addDataToIndicator(indHandle, PriceChart
							.getDate(baseHandle, i), value);
				} // endelse if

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
