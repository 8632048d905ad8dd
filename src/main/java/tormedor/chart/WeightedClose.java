/*
 * Plots a weighted close for each base point, counting the current value twice alongside the high
 * and low.
 */
package tormedor.chart;

public class WeightedClose extends TA_baseIndicator {

	WeightedClose(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;
		name = "Weighted Close";
		// Marks the indicator with setIsOnGraph(true), which none of the other indicators here do.
		setIsOnGraph(true);
	}

	public String getParamString() {
		return "";
	}

	protected double calculateWC(int point) {
		double value = 0.0;
		value += 2 * PriceChart.getCurrent(baseHandle, point);
		value += PriceChart.getHigh(baseHandle, point);
		value += PriceChart.getLow(baseHandle, point);

		// Example: current 10, high 12 and low 6 give (20 + 12 + 6) / 4 = 9.5.
		value = value / 4;

		return value;

	}

	public void addPoints(int startIndex) {
		double value = 0;
		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {

			value = calculateWC(i);

			if (value != java.lang.Double.MAX_VALUE)
				PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(
						baseHandle, i), value);
		}
	}

	public void setLocalVars() {
	}

	public void add() {
		addPoints(0);
	}

	public void update() {
		addPoints(0);
	}

}
