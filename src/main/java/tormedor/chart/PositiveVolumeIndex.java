/*
 * Computes a positive volume index: it starts at 1000 on the first point and then, only on points
 * whose volume is above the previous point's, grows or shrinks by the percentage change of the
 * chosen price field. add and update both call addPoints(0), which reads the field choice through
 * setLocalVars and then calls calculatePVI for each point in ascending order. The running index is
 * kept in a field between calls, so a pass has to start at point 0 to seed it. The constructor
 * picks the parameter's choice list from the kind of base series.
 */
package tormedor.chart;

//------------------------------------------------------------------------------------------------------
//
// PVI = yesterdays PVI + (Todays value-Yesterdays value)/Yesterdays value * yesterdays PVI,
// applied only when todays volume is greater than yesterdays volume; otherwise PVI is unchanged.
//
//------------------------------------------------------------------------------------------------------
public class PositiveVolumeIndex extends TA_baseIndicator
{

	/**
	 * Field code read from parameter 0; getFieldValue maps 0 to current, 1 to low, 2 to high and 3
	 * to open.
	 */
	private int series = 0;
	private int     period ;
	/**
	 * Running index carried from one calculatePVI call to the next; it is reset only when point 0
	 * is processed.
	 */
	private    double previousIndex;
	private        double volume;
	private    double prevVolume;
	private    double currentIndex;

//------------------------------------------------------------------------------------------------------
//
// constructor
//
//------------------------------------------------------------------------------------------------------

	PositiveVolumeIndex(TechnicalChart _chart,int _baseHandle)
	{

		PriceChart = _chart;
		baseHandle = _baseHandle;
		name = "Positive Volume Index";
		// The choice list of the single parameter depends on the base: CURRENT for a tick
		// security, SERIES for other securities, and a plain "Indicator" label when the base is
		// itself an indicator.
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

		series =(int) getValue(0) ;

	}

//------------------------------------------------------------------------------------------------------
//
//calculate positive volume index
//
//------------------------------------------------------------------------------------------------------

	protected double calculatePVI(int currentPoint)
	{
		// Point 0 has no earlier point to compare against, so it seeds the index at 1000 and
		// returns it.
		if (currentPoint == 0)
		{
			previousIndex = 1000;
        return previousIndex;
		}
		volume                   = PriceChart.getVolume(baseHandle,currentPoint);
		prevVolume               = PriceChart.getVolume(baseHandle,currentPoint - 1);
		double value = getFieldValue(currentPoint,series);
		double prevValue = getFieldValue(currentPoint - 1,series);
		// Volume must be strictly greater. Example: index 1000 and price moving from 50 to 55 on
		// higher volume gives 1000 + (5/50)*1000 = 1100; with equal or lower volume the index
		// stays 1000.
		if (volume > prevVolume)
		{
			currentIndex = previousIndex + ((value - prevValue) / prevValue) * previousIndex;
		}else{
			currentIndex = previousIndex;
		}
		// Storing the result is what lets the next point build on it.
		previousIndex = currentIndex;
		return currentIndex;

	}

//------------------------------------------------------------------------------------------------------
//
//get the value of Chart Series Constant
//
//------------------------------------------------------------------------------------------------------
	protected double getFieldValue(int id,int field)
	{

		double value =0.0;

		// The checks are separate ifs, so at most one matches; any other code leaves 0.0.
		if  ( field == 3) value = PriceChart.getOpen(baseHandle,id);
		if  ( field == 1)  value = PriceChart.getLow(baseHandle,id);
		if  ( field == 2) value =  PriceChart.getHigh(baseHandle,id);
		if  ( field == 0) value =  PriceChart.getCurrent(baseHandle,id);

		return value;
	}



//------------------------------------------------------------------------------------------------------
//
//adds the plotPoints to price volume Series.
//
//------------------------------------------------------------------------------------------------------

	public void addPoints(int beginFrom)
	{

		double value = 0;
		setLocalVars();
		// add and update both pass 0, so the whole series is recalculated from the seed each time.
		for (int i = beginFrom;i<PriceChart.getNumOfDataPoints(baseHandle);i++)
		{
			value = calculatePVI(i);
			// A point is plotted, at the base point's date, unless its value equals
			// Double.MAX_VALUE.
			if (value != Double.MAX_VALUE)
			{
             		PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle,i),value);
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

}
