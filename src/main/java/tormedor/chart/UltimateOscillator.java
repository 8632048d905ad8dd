/*
 * Plots an oscillator built from three ratios over short, medium and long windows of the base
 * series. Each ratio compares how far the current value sits above the low with the full high-low
 * range. addPoints reloads the three window lengths from the parameters, then calls calculateUO
 * for each point with enough history. calculateUO asks getValues for one ratio per window and
 * weights them 4:2:1. A window with no price range yields Double.MAX_VALUE, and such points are
 * not plotted.
 */
package tormedor.chart;

public class UltimateOscillator extends TA_baseIndicator {

	private int period;

	private int firstCyclePeriod = 2;

	private int secondCyclePeriod = 4;

	private int thirdCyclePeriod = 8;

	private double result;
	
	private double[] firstCycle;
	
	private double[] secondCycle;
	
	private double[] thirdCycle;
	
	private int lowerBound = 0;
	
	private int maxPeriod = 0;

	UltimateOscillator(TechnicalChart chart, int baseGraphHandle) {
		PriceChart = chart;
		baseHandle = baseGraphHandle;
		name = "Ultimate Oscillator ";
		AddParam("First Cycle", 0, 2, 65500, 7, 7, "");
		AddParam("Second Cycle", 0, 8, 65500, 14, 14, "");
		AddParam("Third Cycle", 0, 15, 65500, 28, 18, "");
	}

	public String getParamString() {
		return ("(" + getValue(0) + ":" + getValue(1) + ":" +getValue(2) + ")");
	}

	
	public void setLocalVars() {
		firstCyclePeriod = (int) getValue(0);
		secondCyclePeriod = (int) getValue(1);
		thirdCyclePeriod =  (int) getValue(2);
		
	}
	

	private double calculateUO(int point) {
		double sum1 = 0;
		double sum2 = 0;
		double sum3 = 0;

		sum1 = getValues(point, firstCyclePeriod);
		sum2 = getValues(point, secondCyclePeriod);
		sum3 = getValues(point, thirdCyclePeriod);
		// A cycle with no activity has no ratio, so the point has no value either.
		if (sum1 == java.lang.Double.MAX_VALUE || sum2 == java.lang.Double.MAX_VALUE || sum3 == java.lang.Double.MAX_VALUE)
			return java.lang.Double.MAX_VALUE;
		// Example: ratios 0.5, 0.4 and 0.3 give (2.0 + 0.8 + 0.3) / 7 * 100, about 44.29.
		result = ((((4.0 * sum1) + (2.0 * sum2)) + sum3) / 7.0) *100;
		return result;
	}



	private double getValues(int index,int period) {

		double todaysTrueRange = 0;
		double activityA1 = 0;
		double activityA2 = 0;
		double maxActivity = 0;

		
		// Each step compares point index - i with the point before it, so a period p covers p - 1
		// steps and reads back to index - p + 1. The numerator adds current minus the lower of the
		// two lows. The denominator adds the higher high minus the lower low.
		for (int i = 0; i < (period - 1); i++) {
			todaysTrueRange += Math.max((PriceChart.getCurrent(baseHandle, index - i) - PriceChart.getLow(baseHandle, index -i)), (PriceChart.getCurrent(baseHandle, index - i) - PriceChart.getLow(baseHandle, (index - i - 1))));
			activityA1 = Math.max((PriceChart.getHigh(baseHandle, index - i) - PriceChart.getLow(baseHandle, index - i)), (PriceChart.getHigh(baseHandle, index - i) - PriceChart.getLow(baseHandle, index - i - 1)));
			activityA2 = Math.max(PriceChart.getHigh(baseHandle, index - i - 1) - PriceChart.getLow(baseHandle, index - i), PriceChart.getHigh(baseHandle, index - i - 1) - PriceChart.getLow(baseHandle, index - i - 1));
			
			maxActivity += Math.max(activityA1, activityA2);
		}

		
		// A window with no activity returns Double.MAX_VALUE rather than dividing by zero;
		// calculateUO passes it on, so the caller's check leaves that point out.
		if (maxActivity != 0.0) return todaysTrueRange
				/ maxActivity;
		else
			return java.lang.Double.MAX_VALUE;

	}

	public void addPoints(int startIndex) {
		double value = 0;
		setLocalVars();
		
		maxPeriod = Math.max(firstCyclePeriod, Math.max(secondCyclePeriod, thirdCyclePeriod));
		
		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
			// Waiting until maxPeriod - 1 keeps index - p + 1 at or above 0 for the longest window
			// that getValues reads.
			if (i >= maxPeriod - 1) {
				
				value = calculateUO(i);

				// if the returned value is equal to max double than we
				// know that the value is not available yet
				if (value != java.lang.Double.MAX_VALUE) {
					PriceChart.addDataToIndicator(indHandle, PriceChart
							.getDate(baseHandle, i), value);
				}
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
