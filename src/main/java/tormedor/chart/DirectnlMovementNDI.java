package tormedor.chart;

/* DirectnlMovementNDI.java is an Indicator class, which
   takes data from the Graph, graphhandle and gets its High, Low, Current
   value and puts it into the indicator, indhandle. This is used to graph
   the negative Directional Indicator, -DI*/

public class DirectnlMovementNDI extends TA_baseIndicator {
	private int period = 14;
	private int series = 0;
	private double close;
	private double return_value;
	private double dm14;
	private double tr14;
	private double result;
	private boolean firstTime = true;
	private boolean isPdi = false;

	DirectnlMovementNDI(TechnicalChart p, int g) {
		PriceChart = p;
		baseHandle = g;
		name = "Directional  Movement -DI";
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

	protected double calculateNDI(int i) {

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

		if ((tLow < yLow) && (tHigh <= yHigh)) {
			dm1 = yLow - tLow;
		}

		if ((tLow < yLow) && (tHigh > yHigh)) {
			if (yLow - tLow >= tHigh - yHigh) {

				// Both moves are rounded to 4 decimal places so that an up move and a down move
				// that are equal but differ by floating-point noise count as a tie, and a tie
				// gives no -DM.
				int fpDM1 = (int) Math.round((yLow - tLow) * 10000);
				int fpDM2 = (int) Math.round((tHigh - yHigh) * 10000);

				if (fpDM1 - fpDM2 == 0) {
					dm1 = 0;
				} else {
					dm1 = yLow - tLow;

				}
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
			// Seeding sums period-1 earlier bars (g from i-1 down to i-period+1). Each reads bar
			// g-1, so i must be at least period; addPoints only calls this with i >= period.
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

				if ((tLow < yLow) && (tHigh <= yHigh)) {
					dm2 = yLow - tLow;
					isPdi = true;
				}

				if ((tLow < yLow) && (tHigh > yHigh)) {
					dm2 = 0.0;
					if (yLow - tLow >= tHigh - yHigh) {
						int fpDM1 = (int) Math.round((yLow - tLow) * 10000);
						int fpDM2 = (int) Math.round((tHigh - yHigh) * 10000);

						if (fpDM1 - fpDM2 == 0) {
							dm2 = 0;
						} else {
							dm2 = yLow - tLow;

						}
					}
					isPdi = true;
				}

				if ((tHigh <= yHigh) && (tLow >= yLow)) {
					dm2 = 0.0;
					isPdi = true;
				}

				// dm2 keeps its value across iterations, so a bar that matches no branch must be
				// zeroed here rather than reuse the previous bar's move.
				if (isPdi == false) {
					dm2 = 0.0;
				}

				dm14 += dm2;
				isPdi = false;

			}
			firstTime = false;
		} // if begin position

		// Wilder smoothing, for example with period 14: new sum = old sum * 13/14 + today's value.
		dm14 = dm14 * (1.0 - (1.0 / period)) + dm1;
		tr14 = tr14 * (1.0 - (1.0 / period)) + tr1;
		result = (dm14 / tr14) * 100.0;
		// The result is rounded to a whole percentage.
		return_value = Math.round(result);
		return return_value;
	} // endofCalculateNDI

	public void addPoints(int start) {
		double v = 0.0;
		// Clearing firstTime makes every full pass reseed the sums instead of continuing from an
		// earlier run.
		firstTime = true;
		isPdi = false;

		setLocalVars();

		for (int i = start; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
			// The first value is plotted at i = period, the first index with enough earlier bars
			// to seed.
			if (i > period - 1) {
				v = calculateNDI(i);
				if (v != Double.MAX_VALUE) {
					PriceChart.addDataToIndicator(indHandle, PriceChart
							.getDate(baseHandle, i), v);
				}
			}
		}

	} // endaddPoint

	public void add() {
		addPoints(0);
	}

	public void update() {
		addPoints(0);
	}

}
