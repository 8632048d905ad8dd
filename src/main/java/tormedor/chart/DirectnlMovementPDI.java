package tormedor.chart;

/* DirectnlMovementPDI.java is an Indicator class, which
 takes data from the Graph, graphhandle and gets its High, Low, Current
 value and puts it into the indicator, indhandle. This is used to graph
 the positive Directional Indicator, +DI*/

public class DirectnlMovementPDI extends TA_baseIndicator {
	private int period = 14;
	private int series = 0;
	private double close;
	private double return_value;
	private double dm14;
	private double tr14;
	private double result;
	private boolean firstTime = true;
	private boolean isNdi = false;

	DirectnlMovementPDI(TechnicalChart p, int g) {
		PriceChart = p;
		baseHandle = g;
		name = "Directional  Movement +DI";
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

	protected double calculatePDI(int i) {

		double tHigh, tLow, tClose; // Today's price range
		double yHigh, yLow, yClose; // Yesterday's price range
		double tr1; // Current True Range
		double dm1; // Current Directional Movement
		dm1 = 0.0;
		double dm2 = 0.0;
		tr1 = 0.0;

		// Index 0 has no previous bar, so it returns the Double.MAX_VALUE sentinel, which
		// addPoints skips.
		if (i == 0) { // Cannot be on first data point since it needs to look
						// back at an h,l,c
			return Double.MAX_VALUE;
		}
		tHigh = PriceChart.getHigh(baseHandle, i);
		tLow = PriceChart.getLow(baseHandle, i);
		tClose = PriceChart.getCurrent(baseHandle, i);
		yHigh = PriceChart.getHigh(baseHandle, i - 1);
		yLow = PriceChart.getLow(baseHandle, i - 1);
		yClose = PriceChart.getCurrent(baseHandle, i - 1);

		if ((tHigh > yHigh) && (tLow > yLow)) {
			dm1 = tHigh - yHigh;
		}
		// On an outside bar, +DM counts only when the up move is at least the down move. Unlike
		// -DI, no rounding is done, so an exact tie goes to +DM.
		if ((tHigh > yHigh) && (tLow <= yLow)) {
			if (tHigh - yHigh >= yLow - tLow) {
				dm1 = tHigh - yHigh;
			}
		}

		if ((tHigh <= yHigh) && (tLow >= yLow)) {
			dm1 = 0.0;
		}

		// True range is the largest of today's range and the gaps from yesterday's close to
		// today's high or low.
		tr1 = Math.max(tHigh - tLow, Math.max(tHigh - yClose, yClose - tLow));

		if (firstTime == true) {
			// Seed the smoothed sums from the preceding period
			tr14 = 0.0;
			dm14 = 0.0;
			// Seeding sums period-1 earlier bars and reads bar g-1, so i must be at least period;
			// addPoints guarantees this.
			for (int g = i - 1; (g > i - period); g--) {
				tHigh = PriceChart.getHigh(baseHandle, g);
				tLow = PriceChart.getLow(baseHandle, g);
				tClose = PriceChart.getCurrent(baseHandle, g);
				yHigh = PriceChart.getHigh(baseHandle, g - 1);
				yLow = PriceChart.getLow(baseHandle, g - 1);
				yClose = PriceChart.getCurrent(baseHandle, g - 1);

				tr14 += Math
						.max(tHigh - tLow, Math.max(tHigh - yClose, yClose
								- tLow));

				if ((tHigh > yHigh) && (tLow > yLow)) {
					dm2 = tHigh - yHigh;
					isNdi = true;
				}
				if ((tHigh > yHigh) && (tLow <= yLow)) {
					if (tHigh - yHigh >= yLow - tLow) {
						dm2 = tHigh - yHigh;
					} else {
						dm2 = 0.0;
					}
					isNdi = true;
				}
				if ((tHigh <= yHigh) && (tLow >= yLow)) {
					dm2 = 0.0;
					isNdi = true;
				}
				// dm2 would otherwise carry over from the previous bar, so a bar that matches no
				// branch is zeroed.
				if (isNdi == false) {
					dm2 = 0.0;
				}
				dm14 += dm2;
				isNdi = false;

			}
			firstTime = false;
		} // if begin position

		// Wilder smoothing, for example with period 14: new sum = old sum * 13/14 + today's value.
		dm14 = dm14 * (1.0 - (1.0 / period)) + dm1;
		tr14 = tr14 * (1.0 - (1.0 / period)) + tr1;
		result = (dm14 / tr14) * 100.0;
		return_value = Math.round(result);

		return return_value;
	} // endofCalculatePDI

	public void addPoints(int start) {
		double v = 0.0;

		// Reset so each pass reseeds the smoothed sums from the data.
		firstTime = true;
		isNdi = false;
		setLocalVars();

		for (int i = start; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
			if (i > period - 1) {
				v = calculatePDI(i);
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
