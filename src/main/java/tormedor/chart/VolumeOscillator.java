/*
 * Plots the gap between a short and a long moving average of volume, either as a plain difference
 * or as a percentage of the long average. addPoints reloads the two periods, the averaging method
 * and the output type, then walks every point. The long average is computed only once both the
 * short and the long period have enough points. Exponential averages carry their previous result
 * in local variables that start at 0 on each pass.
 */
package tormedor.chart;

public class VolumeOscillator extends TA_baseIndicator {

	private int type = 1;

	private int shortTermPeriod = 1;

	private int longTermPeriod = 25;

	private int method = 0;

	private int percPts;

	VolumeOscillator(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;
		name = "Volume Oscillator";
		AddParam("Short Term", 0, 1, 65500, 1, 1,
				"");
		AddParam("Long Term", 0, 1, 65500, 25, 25,
				"");
		AddParam("Method", 1, 0, 0, 0, 0, MOVMETHODS);
		AddParam("Method", 1, 1, 1, 1, 1, ROCMETHODS);
	}

	public String getParamString() {
		return ("(" + getValue(0) + ":" + getValue(1) + ":"
				+ getTypeShortString(2, false) + ":"
				+ getTypeShortString(3, true) + ")");
	}

	public void setLocalVars() {
		shortTermPeriod = (int) getValue(0);
		longTermPeriod = (int) getValue(1);
		method = (int) getValue(2);
		type = (int) getValue(3);
	}

	protected double expMovingAverage(int i, int period, double pValue) {
		// the first point that has a full period is seeded with the simple average
		if (i == period - 1) {
			return simpleMovingAverage(i, period);
		} else {
			double value = PriceChart.getVolume(baseHandle, i);

			double period1 = period;
			// Moves the previous average 2 / (period + 1) of the way toward the current volume.
			// With period 3, previous 100 and volume 120, the result is 110.
			value = (((value - pValue) * 2 / (period1 + 1)) + pValue);
			return value;
		}

	}

	protected double simpleMovingAverage(int point, int period) {
		double value = 0;
		for (int i = 0; i < period; i++) {
			value += PriceChart.getVolume(baseHandle,
					(point - period + i + 1));
		}
		value = value / period;

		return value;
	}

	/**
	 * Averages the simple averages of the period points ending at point, so it needs
	 * 2 * (period - 1) earlier points.
	 */
	protected double triangularMovingAverage(int point, int period) {
		double value = 0;
		if (point < 2 * (period - 1))
			return java.lang.Double.MAX_VALUE;
		for (int i = 0; i < period; i++)
			value += simpleMovingAverage(point - i, period);
		return value / period;
	}

	protected double weightedMovingAverage(int point, int period) {
		double value = 0;
		int weights = 0;
		// The newest point gets weight period and the oldest weight 1. Volumes 10, 20, 30 over
		// period 3 give 140 / 6, about 23.33.
		for (int i = 0; i < period; i++) {
			value += (i + 1)
					* PriceChart.getVolume(baseHandle,
							(point - period + i + 1));
			weights += (i + 1);
		}
		value = value / weights;

		return value;
	}

	public void addPoints(int startIndex) {
		double shortValue = 0;
		double longValue = 0;
		double returnValue = 0;
		double pValueShort = 0, pValueLong = 0;
		setLocalVars();
		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
			if (i >= shortTermPeriod - 1) {
				if (method == SIMPLE)
					shortValue = simpleMovingAverage(i, shortTermPeriod);
				if (method == TRIANGULAR)
					shortValue = triangularMovingAverage(i, shortTermPeriod);
				if (method == WEIGHTED)
					shortValue = weightedMovingAverage(i, shortTermPeriod);
				if (method == EXPONENTIAL) {
					shortValue = expMovingAverage(i, shortTermPeriod,
							pValueShort);
					if (shortValue != java.lang.Double.MAX_VALUE)
						pValueShort = shortValue;
				}

				if (i >= longTermPeriod - 1) {
					if (method == SIMPLE)
						longValue = simpleMovingAverage(i, longTermPeriod);
					if (method == TRIANGULAR)
						longValue = triangularMovingAverage(i, longTermPeriod);
					if (method == WEIGHTED)
						longValue = weightedMovingAverage(i, longTermPeriod);
					if (method == EXPONENTIAL) {
						longValue = expMovingAverage(i, longTermPeriod,
								pValueLong);
						if (longValue != java.lang.Double.MAX_VALUE)
							pValueLong = longValue;
					}

					// A triangular average without enough history returns Double.MAX_VALUE, so
					// nothing is plotted for that point.
					if (shortValue != java.lang.Double.MAX_VALUE
							&& longValue != java.lang.Double.MAX_VALUE) {
						if (type == POINTS) {
							returnValue = shortValue - longValue;
						} else if (longValue != 0) {
							returnValue = ((shortValue - longValue) / longValue) * 100;
						} else {
							continue;
						}

						PriceChart.addDataToIndicator(indHandle, PriceChart
								.getDate(baseHandle, i), returnValue);
					}
				}
			}

		}
	}

	public void add() {
		addPoints(0);
	}

	public void update() {
		addPoints(0);
	}

}
