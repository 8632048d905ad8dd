package tormedor.chart;

/**
* MedianPrice is a subclass of TA_baseIndicator that plots, on the base graph,
* the average of the high and low price of each data point.
**/
public class MedianPrice extends TA_baseIndicator
{
	/**
	 * Median price has no parameters and is drawn on the base graph itself.
	 */
	MedianPrice(TechnicalChart chart,int baseGraphHandle)
	{
		PriceChart=chart;
		baseHandle=baseGraphHandle;	
		name="Median Price";
		setIsOnGraph(true);
	}
	/**
	* Returns String representation of the indicator parameters. 
	* @return String representing the Indicator parameters
	**/
	public String getParamString()
	{
		return "";
	}
    
	/**
	* Calculates the median price of the specified index. 
	* @param point int containing the index of dataset to calculate the median price for
	* @return the median price for a single dataset point
	**/
	protected double medianPrice(int point) 
	{	
		double value=0.0;
        // For a high of 12 and a low of 8 the median is (12 + 8) / 2 = 10.
        value+=PriceChart.getHigh(baseHandle,point);
        value+=PriceChart.getLow(baseHandle,point);
		return value/2.0;
	}
	
	/**
	* Adds median price points to the indicator beginning with the specified
	* index. 
	* @param startIndex int index for calculation startpoint
	**/
	public void addPoints(int startIndex)
	{
		double value=0.0;
		for(int i=startIndex;i<PriceChart.getNumOfDataPoints(baseHandle);i++)	
		{
			value=medianPrice(i);
			// Points equal to Double.MAX_VALUE mark a value that can't be calculated and are
			// skipped.
			if(value!=Double.MAX_VALUE)
				PriceChart.addDataToIndicator(indHandle,PriceChart.getDate(baseHandle,i), value);
		}
	}

	/**
	* Adds a series of median price points to the indicator. 
	**/	
	public void add() 
	{
		addPoints(0);
		
	}
	/**
	 * Recomputes from index 0, so the whole series is added again on each update.
	 */
	public void update() 
	{
		addPoints(0);
	}
	/**
	* Initializes the local variables from param values
	**/
	public void setLocalVars()	{
	}
}
