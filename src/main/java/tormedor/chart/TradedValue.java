/*
 * Plots each base point's traded value as a volume-style series in its own chart window. create
 * must run first, because it makes the window and the series handle that addPoints writes to.
 * Points whose traded value comes back as Double.MAX_VALUE are left out.
 */
package tormedor.chart;

public class TradedValue extends TA_baseIndicator {

	private double value;

	private int series;

	private double previousValue;

	private double result;

	TradedValue(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;
		name = "Traded Value";
	}

	public String getParamString() {
		return "";
	}

	public int create() {
		// Creation failure is signalled by Integer.MAX_VALUE. In that case the new window is
		// deleted and that same value is passed back to the caller.
		int wnd = PriceChart.createWindow(PriceChart.getWindowOnTop());
		if ((indHandle = PriceChart.CreateVolume(getName(), wnd)) == Integer.MAX_VALUE) {
			PriceChart.deleteWindow(wnd);
			return Integer.MAX_VALUE;
		}
		return indHandle;

	}

	public void addPoints(int startIndex) {
		double value = 0;
		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {

			value = PriceChart.getTradedValue(baseHandle, i);

			// if the returned value is equal to max double than we
			// know that the value is not available yet
			if (value != java.lang.Double.MAX_VALUE) {
				PriceChart.addDataToVolume(indHandle, PriceChart.getDate(
						baseHandle, i), value);
			}
		}
	}

	public void add() {
		addPoints(0);
	}

	public void update() {
		// Existing points are cleared first, then every point from index 0 is added again.
		PriceChart.clearDataPointsFromGraph(indHandle);
		addPoints(0);
	}

	public void setLocalVars() {
	}
}
