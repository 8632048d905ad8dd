/*
 * Plots the typical price for each base point, the mean of its current, high and low values,
 * starting from index 0 on every add or update.
 */
package tormedor.chart;

public class TypicalPrice extends TA_baseIndicator {

	TypicalPrice(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;
		name = "Typical Price";
	}

	public String getParamString() {
		return "";
	}

	protected double calculateTP(int point) {
		double value = 0.0;
		value += PriceChart.getCurrent(baseHandle, point);
		value += PriceChart.getHigh(baseHandle, point);
		value += PriceChart.getLow(baseHandle, point);

		// Example: current 10, high 12 and low 8 give 30 / 3 = 10.
		value = value / 3;

		return value;

	}

	public void addPoints(int startIndex) {
		double value = 0;
		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {

			value = calculateTP(i);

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
		// Unlike TradedValue, update re-adds from index 0 without clearing the indicator first.
		addPoints(0);
	}

}
