/*
 * Computes a price volume trend: a running total that, for each point after the first, adds the
 * volume times the fractional change of the chosen price field since the previous point. add and
 * update both call addPoints(0), which reads the field choice through setLocalVars and then calls
 * calculatePVT point by point in ascending order. The previous price and the running total live in
 * fields, so each pass has to begin at point 0, where they are reset. The first point only seeds
 * that state and returns Double.MAX_VALUE, which addPoints treats as "do not plot".
 */
package tormedor.chart;

public class PriceVolumeTrend extends TA_baseIndicator
{

	/**
	 * Field code from parameter 0; getFieldValue maps 0 to the y value, 1 to low, 2 to high and 3
	 * to open.
	 */
	private int series = 0;
	private    double seriesVal;
	private        double volume;
	/**
	 * Price of the previous point; each step measures its change against this value.
	 */
	private    double prevSeriesVal;
	/**
	 * Running total shared across calls; it is set back to zero only when point 0 or below is
	 * processed.
	 */
	private    double returnValue;

//------------------------------------------------------------------------------------------------------
//
// constructor
//
//------------------------------------------------------------------------------------------------------

	PriceVolumeTrend(TechnicalChart _chart,int _baseHandle)
	{

		PriceChart = _chart;
		baseHandle = _baseHandle;
		name = "Price  Volume  Trend";
		// The parameter's choice list depends on the base: CURRENT for a tick security, SERIES for
		// other securities, and "Indicator" when the base is an indicator.
		if (PriceChart.isSecurity(baseHandle))
		{

			if (PriceChart.isTickChart(baseHandle))
			{
				AddParam("Price Field",1,0,0,0,0,CURRENT);
			}else{

				AddParam("Price Field",1,0,0,0,0,SERIES);
			}

		}else{

			AddParam("Price Field",1,0,0,0,0,"Indicator");		// name of the Parent

		}

	}

//------------------------------------------------------------------------------------------------------
//
// Get String representation of parameters.
//
//------------------------------------------------------------------------------------------------------

	public String getParamString()
	{

		String str = "("+getSeriesShortString(0)+")";
		return str;
	}

//------------------------------------------------------------------------------------------------------
//
// Retrieve Parameters from the Parameter Vector and asign to local variables.
//
//------------------------------------------------------------------------------------------------------


	public void setLocalVars()
	{

		series =(int) getValue(0);

	}

//------------------------------------------------------------------------------------------------------
//
//calculate price volume trend
//
//------------------------------------------------------------------------------------------------------

	protected double calculatePVT(int currentPoint)
	{      if (currentPoint <= 0 )
	{
		// Seeding step: the first price is remembered and the total restarts at zero.
		prevSeriesVal = getFieldValue(currentPoint,series);
		returnValue = 0D;
    // This marker makes addPoints skip the first point, so the plotted series starts at point 1.
    return Double.MAX_VALUE;
	}
	seriesVal = getFieldValue(currentPoint,series);
	volume  = PriceChart.getVolume(baseHandle,currentPoint);
    // Example: a price moving from 40 to 42 with volume 1000 adds (2/40)*1000 = 50 to the total.
    returnValue = returnValue + (((seriesVal - prevSeriesVal)/ prevSeriesVal) * volume);
	// Without this update the next step would measure its change from an older point.
	prevSeriesVal = seriesVal;
	return returnValue;

	}

//------------------------------------------------------------------------------------------------------
//
//adds the plotPoints to price volume Series.
//
//------------------------------------------------------------------------------------------------------

	public void addPoints(int beginFrom)
	{

		double value = 0;
		double pValue = 0;
		setLocalVars();
		// Only values other than Double.MAX_VALUE are plotted, at the base point's date.
		for (int i = beginFrom;i<PriceChart.getNumOfDataPoints(baseHandle);i++)
		{
			value = calculatePVT(i);
			if (value != Double.MAX_VALUE)
			{
			PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle,i),value);
			pValue = value;
			}

		}

	}



//------------------------------------------------------------------------------------------------------
//
// add()
//
//------------------------------------------------------------------------------------------------------

	public void add()
	{
		addPoints(0);
	}


//------------------------------------------------------------------------------------------------------
//
// update()
//
//------------------------------------------------------------------------------------------------------

	public void update()
	{
		addPoints(0);

	}
//------------------------------------------------------------------------------------------------------
//
// getFieldValue
//
//------------------------------------------------------------------------------------------------------

	protected double getFieldValue(int id,int field)
	{

		double value =0.0;

		// Same mapping as the other volume indicators, except that code 0 reads the y value rather
		// than the current value.
		if  ( field == 3) value = PriceChart.getOpen(baseHandle,id);
		if  ( field == 1)  value = PriceChart.getLow(baseHandle,id);
		if  ( field == 2) value =  PriceChart.getHigh(baseHandle,id);
		if  ( field == 0) value =  PriceChart.getYValue(baseHandle,id);

		return value;
	}
}
