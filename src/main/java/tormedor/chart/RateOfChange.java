package tormedor.chart;

import java.awt.Color;

/**
 * Rate of Change is used to find out whether something that has been rising for a while will keep rising, or has
 * temporarily reached its highest price for awhile. Stock prices move in trends, they may start to move sideways. A
 * New high or a new low for a stock is a force that shows the direction it is moving.
 * 
 */
public class RateOfChange extends TA_baseIndicator {
	private int period = 12; // time period
	private int type = 1; // line type. 0=points. 1=percent

	/**
	 * Build the Default Parameters.
	 */
	RateOfChange(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;

		name = "Rate Of Change";
		AddParam("Time Periods", 0, 1, 65500, 14,
				14, "");
		AddParam("Method", 1, 1, 1, 1, 1,
				ROCMETHODS);
	}

	/**
	 * Get the settings for this line.
	 */
	public String getParamString() {
		return ("(" + getValue(0) + ":" + getTypeShortString(1, true) + ")");
	}

	/**
	 * put the arrayList values into the local vars
	 */
	public void setLocalVars() {
		period = (int) getValue(0);
		type = (int) getValue(1);
	}

	// /////////////////////////////////////////////////////////////////
	// method: calculateROC
	// Desc: Return the current ROC value
	// /////////////////////////////////////////////////////////////////
	protected double calculateROC(int point, boolean ind) {
		// At least period earlier points are needed to compare against.
		if (point < period)
			return Double.MAX_VALUE;

		if (!ind) { // if not an indicator
			if (type == POINTS) // points
				return PriceChart.getCurrent(baseHandle, point)
						- PriceChart.getCurrent(baseHandle, point - period);
			else
				// percent - default
				return ((PriceChart.getCurrent(baseHandle, point) - PriceChart
						.getCurrent(baseHandle, point - period))
						/ PriceChart.getCurrent(baseHandle, point - period) * 100);
		} else { // if indicator
			if (type == POINTS) // points
				return PriceChart.getYValue(baseHandle, point)
						- PriceChart.getYValue(baseHandle, point - period);
			else
				// percent - default
				return ((PriceChart.getYValue(baseHandle, point) - PriceChart
						.getYValue(baseHandle, point - period))
						/ PriceChart.getYValue(baseHandle, point - period) * 100);
		}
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
		// Fewer points than period means nothing can be computed, so nothing is added.
		if (PriceChart.getNumOfDataPoints(baseHandle) < period)
			return;
		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
			// The first output comes at index period, e.g. period 14 starts at the 15th point,
			// matching the guard in calculateROC.
			if (i >= period) {
				value = calculateROC(i, ind);
				// Every computed value is added in red, with no MAX_VALUE check, since the loop
				// guard already excludes those cases.
				PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(
						baseHandle, i), value, Color.red);
				pValue = value;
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
