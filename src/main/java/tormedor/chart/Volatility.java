/*
 * Plots the percentage change, over rocPeriod points, of an exponential average of each point's
 * high-low range. addPoints resets firstTime and reloads both periods. The first calculateVOL call
 * of the pass then fills expArray for the whole series, and later calls only read from it.
 */
package tormedor.chart;

public class Volatility extends TA_baseIndicator {

	private int movAvgPeriod = 10;

	private int rocPeriod = 10;

	private int series = 0;

	private int verticalShift = 10;

	private double prevValue = 0;

	private double[] expArray;

	private double val;

	private boolean firstTime = true;

	private double returnValue;

	Volatility(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;
		name = "Volatility";
		AddParam("Moving Average", 0, 1, 65500, 10,
				10, "");
		AddParam("Rate of Change", 0, 1, 65500, 10,
				10, "");
	}

	public String getParamString() {
		return ("(" + getValue(0) + ":" + getValue(1) + ")");
	}

	public void setLocalVars() {
		movAvgPeriod = (int) getValue(0);
		rocPeriod = (int) getValue(1);
	}

	protected double calculateExp(double value, double pValue) {

		double period = movAvgPeriod;
		// The smoothing factor is 2 / (period + 1). With period 10 it is about 0.1818, so value 5
		// and previous 4 give about 4.18.
		double exponent = 2 / (period + 1);

		double result = (value * exponent) + (pValue * (1 - exponent));

		return result;

	}

	protected double calculateVOL(int point) {

		double value1 = 0, expValue = 0, pValue = 0;

		if (firstTime) {
			int sourceCount = PriceChart.getNumOfDataPoints(baseHandle);
			expArray = new double[sourceCount];
			for (int i = 0; i < sourceCount; i++) {
				value1 = PriceChart.getHigh(baseHandle, i)
						- PriceChart.getLow(baseHandle, i);
				// The first range seeds the average. calculateExp of a value with itself returns
				// that value, so expArray[0] stays the first range.
				if (i == 0) {
					pValue = value1;
					expArray[i] = value1;
				}
				expValue = calculateExp(value1, pValue);
				pValue = expValue;
				expArray[i] = expValue;
			}
			firstTime = false;
		}

		val = (((expArray[point] - expArray[point - rocPeriod]) / (expArray[point
				- rocPeriod]))) * 100;
		return val;

	}

	public void addPoints(int startIndex) {
		double rocValue = 0;
		firstTime = true;

		setLocalVars();
		for (int k = startIndex; k < PriceChart.getNumOfDataPoints(baseHandle); k++) {
			// Starting at movAvgPeriod + rocPeriod - 1 keeps point - rocPeriod at or above
			// movAvgPeriod - 1, so it is never negative.
			if (k >= movAvgPeriod + rocPeriod - 1) {
				rocValue = calculateVOL(k);

				// if the returned value is equal to max double than we
				// know that the value is not available yet
				if (rocValue != java.lang.Double.MAX_VALUE)
					PriceChart.addDataToIndicator(indHandle, PriceChart
							.getDate(baseHandle, k), rocValue);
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
