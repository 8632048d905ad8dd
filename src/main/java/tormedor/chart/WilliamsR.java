/*
 * Plots Williams %R: where the current value sits between the highest high and lowest low of the
 * last period points. The scale runs from 0 at the high to -100 at the low. addPoints reloads the
 * period and starts at the first point with a full window.
 */
package tormedor.chart;

public class WilliamsR extends TA_baseIndicator {

	private int period = 14;

	private double close;

	private double returnValue;

	WilliamsR(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;
		name = "Williams %R";
		AddParam("Time Periods", 0, 1, 65500, 14,
				14, "");

	}

	public String getParamString() {
		return ("(" + getValue(0) + ")");
	}

	public void setLocalVars() {
		period = (int) getValue(0);
	}

	protected double calculateWR(int currentDataPoint) {

		close = PriceChart.getYValue(baseHandle, currentDataPoint);

		// Example: high 20, low 10 and value 15 give (20 - 15) / 10 * -100 = -50. The helpers
		// overwrite returnValue, but it is assigned here only after all three calls return.
		returnValue = (((calculateHHV(currentDataPoint) - close) / (calculateHHV(currentDataPoint) - calculateLLV(currentDataPoint))) * -100);
		return returnValue;
	}

	protected double calculateHHV(int CurrentDataPoint) {
		returnValue = PriceChart.getHigh(baseHandle, CurrentDataPoint);
		// Covers points CurrentDataPoint - period + 1 through CurrentDataPoint.
		for (int i = 1; i <= period; i++) {
			returnValue = Math.max(returnValue, PriceChart.getHigh(
					baseHandle, CurrentDataPoint - period + i));
		}
		return returnValue;

	}

	protected double calculateLLV(int CurrentDataPoint) {
		returnValue = PriceChart.getLow(baseHandle, CurrentDataPoint);
		for (int i = 1; i <= period; i++) {
			returnValue = Math.min(returnValue, PriceChart.getLow(baseHandle,
					CurrentDataPoint - period + i));
		}
		return returnValue;

	}

	public void addPoints(int startIndex) {

		double value = 0;

		setLocalVars();
		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {

			// From period - 1 on, the window's first index is 0 or more.
			if (i >= period - 1) {

				value = calculateWR(i);

				if (value != java.lang.Double.MAX_VALUE)
					PriceChart.addDataToIndicator(indHandle, PriceChart
							.getDate(baseHandle, i), value);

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
