package tormedor.chart;

/**
 * derived from TA_baseIndicator, adds CMO lines to a chart.
 * default is 20 periods.
 * you may also choose OHLC across which CMO is calculated.
 * default is Close.
 * series selections are used just like regular values from a feed.
 * uses a base handle.
 **/

public class ChandeMomentumOscillator extends TA_baseIndicator
{
	private int period 	= 20;
	private int series 	= 0;
	private boolean firstTime 	= true;
	private double numSumUp;
	private double numSumDn;
	private int lowerIndex;

	
	/**
	 *	@param chart 		- Reference to the 'parent' TechnicalChart that created this.
	*	@param baseGraphHandle - The handle of the data or indicator set that this will operate on. 
	**/
	ChandeMomentumOscillator(TechnicalChart chart, int baseGraphHandle)
	{		
		this.PriceChart 	= chart;
		this.baseHandle 	= baseGraphHandle;
		this.name 			= "Chande  Momentum Oscillator";
		
		AddParam("Time Periods",0,1,65500,20,20,"");

		if(PriceChart.isSecurity(baseHandle))
		{
			if(PriceChart.isTickChart(baseHandle))
			{			
				AddParam("Price Field",1,0,0,0,0,CURRENT);
			}
			else
			{
				AddParam("Price Field",1,0,0,0,0,SERIES);
			}
		}
		else
		{
			AddParam("Price Field",1,0,0,0,0,"Indicator");
		}	
	}
	
	public String getParamString() 
	{
		return new StringBuilder().append("(").append(getValue(0)).append(":").append(getSeriesShortString(1)).append(")").toString();
	}
	
	public void setLocalVars() 
	{
		period = (int)getValue(0);
		series = (int)getValue(1);
	}
	
	/**
	 * Sums the up-moves and down-moves between consecutive values over the last period points and
	 * returns 100*(up-down)/(up+down), so the result lies in -100..100. Example: up 6, down 2
	 * gives 100*4/8 = 50.
	 */
	protected double calculateCMO(int currentDataPoint, boolean ind)
	{	
		double prevVal = 0;
		double currentVal = 0;
		double differ = 0;
		double temp = 0;
		
		numSumUp = 0;
		numSumDn = 0;		
		
		// The window ends at currentDataPoint and spans period points; index 0 is skipped because
		// it has no previous value.
		for(int index = currentDataPoint - period + 1 ; index <= currentDataPoint; ++index)
		{
		    if (index != 0)
		    {
		        currentVal = getFieldValue(index,series,ind);
		        prevVal =  getFieldValue(index - 1,series,ind);
		    	if (currentVal < prevVal)
		    	{
		    		differ =  Math.abs(currentVal - prevVal);
		    		numSumDn += differ;
		    	}
		    	else
		    	{
		    		differ = currentVal - prevVal;
		    		numSumUp += differ;
		    	}
		    	
		    	
		    }
		}
		
	  	firstTime = false;

	  	// When every step in the window is flat the ratio would be 0/0, so Double.MAX_VALUE is
	  	// returned as a "no value" marker that addPoints filters out.
	  	if (numSumUp + numSumDn != 0)
	  	{
	  		temp = ((numSumUp - numSumDn)/(numSumUp + numSumDn)) * 100.0;
	  		return  temp;
	  	}
	  	else
	  		return Double.MAX_VALUE;
	}
	
	/**
	 * With ind true the base is an indicator, so series is ignored and the plain Y value is read.
	 * Otherwise 0=Close, 1=Low, 2=High, 3=Open; any other series yields 0.
	 */
	protected double getFieldValue(int index, int series, boolean ind)
	{
		double value = 0;
		
		if(ind == false)
		{
			if (series == OPEN) 
			{
			    // Open
			    value = PriceChart.getOpen(baseHandle, index);
			}	
			if (series == LOW) 
			{
			    // Low
			     value = PriceChart.getLow(baseHandle, index);
			}

			if (series == HIGH) 
			{
			    // High
			    value = PriceChart.getHigh(baseHandle, index);
			}
		   
			if (series == CLOSE) 
			{
			    // Close
			    value = PriceChart.getYValue(baseHandle, index);
			}
		}
		else
		{
			value = PriceChart.getYValue(baseHandle, index);
		}
		
		return value;
		
	}
	
	   public void addPoints(int startIndex)
	   {
	   	   double value = 0;
	   	   double pValue = 0;
		   firstTime = true;
		   numSumUp = 0;
		   numSumDn = 0;
	   	   boolean ind = false;
	   	   
	   	   // Indicator bases have no OHLC fields, so the Y value is used instead of the chosen
	   	   // price field.
	   	   if(PriceChart.FindGraph(baseHandle) instanceof TA_indicator)
	   		   ind = true;
	   	   	   	   
	   	   setLocalVars();
		   
		   for(int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++)
		   {
			    // Needs index i-period as the previous value of the first step, so only points
			    // from index period onward are computed.
			    if(i >= period)
				{
					value = calculateCMO(i,ind);
					if(value != Double.MAX_VALUE)
					{
					    PriceChart.addDataToIndicator(indHandle,PriceChart.getDate(baseHandle,i),value);
					    pValue = value;
					}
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
