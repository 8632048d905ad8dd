/*
 * Plots a running accumulation total built point by point. On an up move a point adds close minus
 * a true low; on a down move it adds close minus a true high. addPoints zeroes the total when
 * starting from index 0, and calculateWAD carries it in prevValue.
 */
package tormedor.chart;

public class WilliamsAD extends TA_baseIndicator {

	private double prevValue;

	private double high;

	private double low;

	private double close;

	private double prevClose;

	private double retVal;

	private double trh;

	private double trl;

	private double todaysAD;

	WilliamsAD(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;
		name = "Williams AD";
	}

	public String getParamString() {
		return "";
	}

	protected double calculateWAD(int currentDataPoint) {

		high = PriceChart.getHigh(baseHandle, currentDataPoint);
		low = PriceChart.getLow(baseHandle, currentDataPoint);
		close = PriceChart.getCurrent(baseHandle, currentDataPoint);
		prevClose = PriceChart.getCurrent(baseHandle, currentDataPoint - 1);

		// The true high and low stretch the bar to include the previous close. Example: previous
		// close 10, high 12, low 9 and close 11 add 11 - 9 = 2. A close of 9.5 would add 9.5 - 12
		// = -2.5.
		if (prevClose > high)
			trh = prevClose;
		else
			trh = high;

		if (prevClose < low)
			trl = prevClose;
		else
			trl = low;

		if (close > prevClose)
			todaysAD = close - trl;
		else if (close < prevClose)
			todaysAD = close - trh;
		else
			todaysAD = 0;

		// The running total lives in a field and is not reset here, so each call adds on top of
		// all earlier calls in the same pass.
		retVal = todaysAD + prevValue;
		prevValue = retVal;

		return retVal;
	}

	public void addPoints(int startIndex) {

		double value = 0;

		if (startIndex == 0)
			prevValue = 0;

		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
			// Index 0 has no previous close, so it is skipped.
			if (i == 0)
				continue;

			value = calculateWAD(i);

			if (value != java.lang.Double.MAX_VALUE)
				PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(
						baseHandle, i), value);
		}
	}

	public void add() {
		addPoints(0);
	}

	public void update() {
		addPoints(0);
	}

	public void setLocalVars() {
	}

}
