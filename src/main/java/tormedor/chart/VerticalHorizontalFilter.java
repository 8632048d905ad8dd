/*
 * Plots a filter value that compares two things over the last period points: the full high-low
 * span, and the summed point-to-point movement of a chosen price field. addPoints reloads the
 * period and field, then asks calculateVHF for each point that has period earlier points.
 * calculateVHF takes the span from calculateHHV and calculateLLV and the movement from
 * getFieldValue.
 */
package tormedor.chart;

public class VerticalHorizontalFilter extends TA_baseIndicator {

	private int period = 28;

	private int series = 0;

	private double returnValue;

	private double numerator;

	private double denominator;

	private double todaysValue;

	private double yesterdaysValue;

	VerticalHorizontalFilter(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;
		AddParam("Time Periods", 0, 1, 65500, 14, 14,
				"");
		// The price field's choice list depends on the base. It is CURRENT for a security on a
		// tick chart, SERIES for other securities, and an indicator entry when the base is not a
		// security.
		if (PriceChart.isSecurity(baseHandle))
			if (PriceChart.isTickChart(baseHandle))
				AddParam("Price Field", 1, 0, 0, 0, 0,
						CURRENT);
			else
				AddParam("Price Field", 1, 0, 0, 0, 0,
						SERIES);

		else
			AddParam("Price Field", 1, 0, 0, 0, 0, "Indicator");
	}

	public String getParamString() {
		return ("(" + getValue(0) + ":" + getSeriesShortString(1) + ")");
	}

	public void setLocalVars() {
		period = (int) getValue(0);
		series = (int) getValue(1);
	}

	protected double calculateVHF(int currentDataPoint) {
		if ((currentDataPoint - period) < 0)
			return Double.MAX_VALUE;

		numerator = Math.abs(calculateHHV(currentDataPoint)
				- calculateLLV(currentDataPoint));

		// Sums absolute changes between consecutive points from currentDataPoint - period to
		// currentDataPoint. Example with period 2: field values 10, 12, 11 give 2 + 1 = 3, and a
		// high of 13 with a low of 9 gives 4. The result is 4 / 3 * 10, about 13.33.
		for (int i = 1; i <= period; i++) {
			todaysValue = getFieldValue((currentDataPoint - period + i),
					series);
			yesterdaysValue = getFieldValue(
					(currentDataPoint - period + i - 1), series);
			denominator += Math.abs(todaysValue - yesterdaysValue);
		}
		returnValue = (numerator / denominator);

		// numerator and denominator are fields, and denominator grows with +=, so both are zeroed
		// here before the next call.
		numerator = 0;
		denominator = 0;

		return 10 * returnValue;
	}

	protected double calculateHHV(int CurrentDataPoint) {
		if (CurrentDataPoint - period < 0)
			return java.lang.Double.MAX_VALUE;

		returnValue = PriceChart.getHigh(baseHandle, CurrentDataPoint);
		for (int i = 1; i <= period; i++) {
			returnValue = Math.max(returnValue, PriceChart.getHigh(
					baseHandle, CurrentDataPoint - period + i));
		}
		return returnValue;

	}

	protected double calculateLLV(int CurrentDataPoint) {
		if (CurrentDataPoint - period < 0)
			return java.lang.Double.MAX_VALUE;

		returnValue = PriceChart.getLow(baseHandle, CurrentDataPoint);
		for (int i = 1; i <= period; i++) {
			returnValue = Math.min(returnValue, PriceChart.getLow(baseHandle,
					CurrentDataPoint - period + i));
		}
		return returnValue;
	}

	protected double getFieldValue(int index, int series) {
		double value = 0;

		// A series matching none of the four constants yields 0.
		if (series == OPEN)
			value = PriceChart.getOpen(baseHandle, index);
		if (series == LOW)
			value = PriceChart.getLow(baseHandle, index);
		if (series == HIGH)
			value = PriceChart.getHigh(baseHandle, index);
		if (series == CLOSE)
			value = PriceChart.getYValue(baseHandle, index);
		return value;
	}

	public void addPoints(int startIndex) {
		double value = 0;
		setLocalVars();
		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
			if (i >= period) {
				value = calculateVHF(i);

				// if the returned value is equal to max double than we
				// know that the value is not available yet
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
