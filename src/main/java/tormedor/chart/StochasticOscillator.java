/*
 * Computes a stochastic oscillator as a smoothed %K line plus a %D signal line. addPoints reloads
 * the four parameters and writes %K from calculateSO into series 0 of the indicator handle, using
 * base-graph dates. A second pass then walks the indicator's own points, averages series 0 with
 * the moving average picked by method, and writes series 1. The %D helpers read values the first
 * pass stored, so that pass must finish first, and their indices count indicator points, not base
 * points.
 */
package tormedor.chart;

public class StochasticOscillator extends TA_baseIndicator
{

	private int series = 0;
	private int kPeriod = 5;
	private int slowing = 3;
	private int tPeriod = 3;
	private int method = 0;

	StochasticOscillator(TechnicalChart chart, int baseGraphHandle)
	{
		PriceChart = chart;
		baseHandle = baseGraphHandle;
		name = "Stochastic Oscillator ";
		AddParam("Time Periods", 0, 1, 65500, 5, 5, "");
		AddParam("Slowing", 0, 1, 65500, 3, 3, "");
		AddParam("% D Time Period", 0, 1, 65500, 3, 3, "");
		AddParam("Method", 1, 0, 0, 0, 0, MOVMETHODS);
	}

	public String getParamString()
	{
		return "(" + getValue(0) + ":" + getValue(1) + ":" + getTypeShortString(3, false) + ")";
	}

	public void setLocalVars()
	{
		kPeriod = (int) getValue(0);
		slowing = (int) getValue(1);
		tPeriod = (int) getValue(2);
		method = (int) getValue(3);
	}

	/**
	 * Seeds with the simple average at i == tPeriod, then smooths with factor 2 / tPeriod: tPeriod
	 * 3, previous 50 and current 62 give 12 * 2 / 3 + 50 = 58. Assigning pValue changes only this
	 * call's copy; addPoints carries the previous value in signalPvalue.
	 */
	private double expMovingAverage(int i, double pValue)
	{
		double value;
		if (i < tPeriod)
			return Double.MAX_VALUE;

		else if (i == tPeriod)
			return simpleMovingAverage(i);

		value = PriceChart.getYValueBySeries(indHandle, i, 0);
		value = (value - pValue) * 2 / tPeriod + pValue;

		if (value != Double.MAX_VALUE)
			pValue = value;

		return value;
	}

	/**
	 * Weights run from 1 to tPeriod with the newest point heaviest; for tPeriod 3 over a, b, c the
	 * result is (a + 2b + 3c) / 6.
	 */
	private double weightedMovingAverage( int point )
	{
		double value = 0;
		int weights = 0;

		if (point < tPeriod || tPeriod == 0)
			return Double.MAX_VALUE;

		for (int i = 0; i < tPeriod; i++)
		{
			value += (i + 1) * PriceChart.getYValueBySeries(indHandle, point - tPeriod + 1 + i, 0);
			weights += (i + 1);
		}

		value /= weights;
		
		return value;
	}

	private double simpleMovingAverage(int point)
	{
		double value = 0;

		if (point < tPeriod || tPeriod == 0)
			return Double.MAX_VALUE;

		for (int i = 0; i < tPeriod; i++)
			value += PriceChart.getYValueBySeries(indHandle, point - tPeriod + 1 + i, 0);

		value /= tPeriod;

		return value;
	}

	/**
	 * Averages the simple averages of the tPeriod points ending at point, so it needs 2 * tPeriod
	 * - 1 earlier points.
	 */
	private double triangularMovingAverage(int point)
	{
		double value = 0;

		if (point < 2 * tPeriod - 1 || tPeriod == 0)
			return Double.MAX_VALUE;

		for (int i = 0; i < tPeriod; i++)
			value += simpleMovingAverage(point - i);

		return value / tPeriod;
	}

	/**
	 * Sums close minus lowest low, and highest high minus lowest low, over slowing consecutive
	 * points ending at point, then returns the ratio as a percentage. One point with close 8, low
	 * 5 and high 10 gives 3 / 5 * 100 = 60. Setting sum2 to 1 keeps a flat window from dividing by
	 * zero.
	 */
	private double calculateSO(int point)
	{
		double sum1 = 0;
		double sum2 = 0;

		if (point - kPeriod >= 0 && point - tPeriod >= 0)
			for (int i = 0, temp = slowing; temp != 0; temp--, i++)
			{
				double close = PriceChart.getCurrent(baseHandle, point - i);
				double lowestLow = calculateLLV(point - i);
				sum1 = (sum1 + close - lowestLow);
				double highestHigh = calculateHHV(point - i);
				sum2 = (sum2 + highestHigh - lowestLow);
				if (sum2 == 0)
					sum2 = 1;
			}

		else
			return Double.MAX_VALUE;

		return sum1 / sum2 * 100;
	}

	/**
	 * Looks back kPeriod points including currentDataPoint, as calculateLLV does, so callers must
	 * keep currentDataPoint - kPeriod + 1 at or above 0.
	 */
	private double calculateHHV(int currentDataPoint)
	{
		double returnValue = PriceChart.getHigh(baseHandle, currentDataPoint);

		for (int i = 1; i < kPeriod; i++)
			returnValue = Math.max(returnValue, PriceChart.getHigh(baseHandle, currentDataPoint - i));

		return returnValue;
	}

	private double calculateLLV(int currentDataPoint)
	{
		double returnValue = PriceChart.getLow(baseHandle, currentDataPoint);

		for (int i = 1; i < kPeriod; i++)
			returnValue = Math.min(returnValue, PriceChart.getLow(baseHandle, currentDataPoint - i));

		return returnValue;
	}

	public void addPoints(int startIndex)
	{
		double value = 0;
		double signalValue = 0;
		double signalPvalue = 0;

		setLocalVars();

		// Requiring i >= kPeriod + slowing keeps the deepest lookback in calculateSO at index 2.
		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++)
			if (i >= kPeriod + slowing)
			{
				value = calculateSO(i);

				if (value != Double.MAX_VALUE)
					PriceChart.addDataToIndicator(indHandle, 0, PriceChart.getDate(baseHandle, i), value);
			}

		for (int j = startIndex; j < PriceChart.getNumOfDataPoints(indHandle); j++)
			if (j >= tPeriod - 1)
			{
				if (method == SIMPLE)
					signalValue = simpleMovingAverage(j);

				if (method == WEIGHTED)
					signalValue = weightedMovingAverage(j);

				if (method == EXPONENTIAL)
					signalValue = expMovingAverage(j, signalPvalue);

				if (method == TRIANGULAR)
					signalValue = triangularMovingAverage(j);

				// Only real signal values are plotted and handed to the next exponential step as
				// signalPvalue.
				if (signalValue != Double.MAX_VALUE)
				{
					PriceChart.addDataToIndicator(indHandle, 1, PriceChart.getDate(indHandle, j), signalValue);
					signalPvalue = signalValue;
				}
			}

	}

	public void add()
	{
		addPoints(0);
	}

	public void update()
	{
		addPoints(0);
	}

}
