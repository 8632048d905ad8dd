/*
 * Computes a standard-deviation indicator over a sliding window of a base graph's prices or
 * another indicator's values, scaled by a whole-number deviation count. addPoints loads period,
 * deviation and price field through setLocalVars. It then calls calculateStdev for each index that
 * has a full window. That method takes the window mean from simpleMovingAverage and each window
 * value from getFieldValue, and the results are plotted against the base graph's dates.
 */
package tormedor.chart;

public class StandardDeviation extends TA_baseIndicator {
	private int period = 5;
	private int deviation = 1;
	private double SimpleMovingAverage = 0;
	private double ReturnValue;
	private double Value;
	private int series = 0;
	private String val = null;

	/**
	 * The price-field choices depend on the base graph: tick-chart securities get CURRENT, other
	 * securities get SERIES, and an indicator base gets the single choice "Indicator".
	 */
	StandardDeviation(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;
		name = "Standard Deviation";
		AddParam("Time Periods", 0, 1, 65500, 5, 5, "");
		AddParam("Deviations", 0, 1, 65500, 1, 1, "");
		if (PriceChart.isSecurity(baseHandle)) {
			if (PriceChart.isTickChart(baseHandle)) {
				AddParam("Price Field", 1, 0, 0, 0, 0, CURRENT);
			} else {
				AddParam("Price Field", 1, 0, 0, 0, 0, SERIES);
			}
		}

		else
			AddParam("Price Field", 1, 0, 0, 0, 0, "Indicator");

	}

	public String getParamString() {
		return "(" + getValue(0) + ":" + getSeriesShortString(2) + ")";
	}

	public void setLocalVars() {
		period = (int) getValue(0);
		deviation = (int) getValue(1);
		series = (int) getValue(2);
	}

	/**
	 * Population deviation, dividing the squared gaps by period and not period - 1. For period 3
	 * over 1, 2, 3 the mean is 2, the squares sum to 2, and sqrt(2 / 3) is about 0.816 before the
	 * multiply by deviation.
	 */
	protected double calculateStdev(int CurrentDataPoint, boolean ind) {
		SimpleMovingAverage = simpleMovingAverage(CurrentDataPoint, ind);
		ReturnValue = 0;
		for (int i = 1; i <= period; i++) {
			Value = getFieldValue((CurrentDataPoint - period + i), series, ind);
			ReturnValue += Math.pow((Value - SimpleMovingAverage), 2);
		}
		return (Math.sqrt(ReturnValue / period)) * deviation;
	}

	protected double getFieldValue(int index, int series, boolean ind) {
		double value = 0;

		if (!ind) {
			// Series codes follow the "Close,Low,High,Open" order of the price field list.
			if (series == OPEN)
				value = PriceChart.getOpen(baseHandle, index);
			if (series == LOW)
				value = PriceChart.getLow(baseHandle, index);
			if (series == HIGH)
				value = PriceChart.getHigh(baseHandle, index);
			if (series == CLOSE)
				value = PriceChart.getYValue(baseHandle, index);
		}

		else
			value = PriceChart.getYValue(baseHandle, index);

		return value;
	}

	/**
	 * An exception while reading a price ends the sum early, but the division by period still
	 * runs.
	 */
	private double simpleMovingAverage(int point, boolean ind) {
		double value = 0;
		try {
			for (int i = 0; i < period; i++)
				if (!ind) {
					if (series == CLOSE)
						value += PriceChart.getYValue(baseHandle, point - period + i + 1);
					else {
						if (series == HIGH)
							value += PriceChart.getHigh(baseHandle, point - period + i + 1);
						else if (series == LOW)
							value += PriceChart.getLow(baseHandle, point - period + i + 1);
						else if (series == OPEN)
							value += PriceChart.getOpen(baseHandle, point - period + i + 1);
					}
				}

				else
					value += PriceChart.getYValue(baseHandle, point - period + i + 1);
		} catch (Exception e) {
		}

		value /= period;

		return value;
	}

	public void addPoints(int startIndex) {

		double value = 0;

		boolean ind = false;
		// An indicator base is read through getYValue alone, whatever price field is selected.
		ind = PriceChart.FindGraph(baseHandle) instanceof TA_indicator;

		setLocalVars();

		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
			// Skips points without a full window; with period 5 the first value is at index 4,
			// covering indices 0 to 4.
			if (i >= period - 1) {
				value = calculateStdev(i, ind);
				if (value != Double.MAX_VALUE)
					PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), value);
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
