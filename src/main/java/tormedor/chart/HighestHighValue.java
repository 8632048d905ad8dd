/*
 * Plots, for each bar past the first period bars, the largest high among the period bars ending
 * there; addPoints reads period through setLocalVars, calls calculateHHV per bar and adds each
 * result under that bar's date, and add and update both rebuild from bar 0.
 */
package tormedor.chart;

public class HighestHighValue extends TA_baseIndicator {

	private int period;

	private int series = 0;

	private double return_value;

	HighestHighValue(TechnicalChart p, int g) {
		PriceChart = p;
		baseHandle = g;
		name = "Highest High Value";
		AddParam("Time Periods", 0, 1, 65500, 14, 14,
				"");
	}

	public String getParamString() {
		return "(" + getValue(0)
				+ ")";
	}

	public void setLocalVars() {
		period = (int) getValue(0);
	}

	protected double calculateHHV(int pos) {

		if (pos - period < 0)
			return Double.MAX_VALUE;

		return_value = PriceChart.getHigh(baseHandle, pos);
		// Covers pos - period + 1 through pos, so with period 3 and pos 5 it takes the highest of
		// bars 3, 4 and 5.
		for (int i = 1; i <= period; i++) {
			return_value = Math.max(return_value, PriceChart.getHigh(
					baseHandle, (pos - period + i)));
		}
		return return_value;
	} // endofCalculateHHV

	public void addPoints(int start) {
		double v = 0.0;

		setLocalVars();

		for (int i = start; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
			if (i > period) {
				v = calculateHHV(i);
				if (v != Double.MAX_VALUE) {
					PriceChart.addDataToIndicator(indHandle, PriceChart
							.getDate(baseHandle, i), v);
				}
			}
		} // endfor

	} // endaddPoint

	public void add() {
		addPoints(0);
	}

	public void update() {
		addPoints(0);
	}

}
