/*
 * Plots traded value divided by volume for each base point, skipping points where volume is zero
 * or the traded value is unavailable.
 */
package tormedor.chart;

public class WAP extends TA_baseIndicator {

	WAP(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;
		name = "Weighted Average Price";
	}

	public String getParamString() {
		return "";
	}

	protected double calculateWAP(int currentDataPoint) {

		double tradedValue = 0;
		double volume = 0;

		tradedValue = PriceChart.getTradedValue(baseHandle, currentDataPoint);
		volume = PriceChart.getVolume(baseHandle, currentDataPoint);

		// Both conditions guard the division: zero volume and the Double.MAX_VALUE marker each
		// return the marker. Example: traded value 1050 over volume 100 gives 10.5.
		if ((volume != 0) && (tradedValue != java.lang.Double.MAX_VALUE))
			return (tradedValue / volume);

		return java.lang.Double.MAX_VALUE;
	}

	public void addPoints(int startIndex) {
		double value = 0;
		double pValue = 0;
		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {

			value = calculateWAP(i);

			// if the returned value is equal to max double than we
			// know that the value is not available yet
			if (value != java.lang.Double.MAX_VALUE) {
				PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(
						baseHandle, i), value);
				pValue = value;

			}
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
