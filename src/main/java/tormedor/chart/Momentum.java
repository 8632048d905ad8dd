package tormedor.chart;

/**
* Momentum is a subclass of TA_baseIndicator that plots the ratio, in percent,
* of the selected price field to its value a number of periods earlier.
**/
public class Momentum extends TA_baseIndicator
{
	private int type=1;
	private int period=12;
	private int series=0;

	Momentum(TechnicalChart chart,int baseGraphHandle)
	{
		PriceChart=chart;
		baseHandle=baseGraphHandle;	
		name="  Momentum ";
		AddParam("Time Periods",0,1.0,65500.0,12.0,12.0,"");
		if(PriceChart.isSecurity(baseHandle))
		{
			if(PriceChart.isTickChart(baseHandle))
				AddParam("Price Field",1,0.0,0.0,0.0,0.0,CURRENT);
			else
				AddParam("Price Field",1,0.0,0.0,0.0,0.0,SERIES);
		}
		else
			AddParam("Price Field",1,0.0,0.0,0.0,0.0,"Indicator");
	}
	/**
	* Returns String representation of the indicator parameters. 
	* @return String representing the Indicator parameters
	**/
	public String getParamString()
	{
		return "("+getValue(0)+":"+getSeriesShortString(1)+")";
	}
	/**
	* Initializes the local variables from param values
	**/
	public void setLocalVars()	{
		period=(int)getValue(0);
		series=(int)getValue(1);
	}
	/**
	* Returns the value of the selected price field at the specified index. 
	* @param index int containing the index of the dataset point
	* @param series int containing the selected price field
	* @param ind true if the base graph is an indicator
	* @return the field value for a single dataset point
	**/
	protected double getFieldValue(int index,int series,boolean ind)
	{
		double value=0.0;
		if(!ind)
		{
			if(series==OPEN)
				value=PriceChart.getOpen(baseHandle,index);
			if(series==LOW)
				value=PriceChart.getLow(baseHandle,index);
			if(series==HIGH)
				value=PriceChart.getHigh(baseHandle,index);
			if(series==CLOSE)
				value=PriceChart.getYValue(baseHandle,index);
		}
		else
			value=PriceChart.getYValue(baseHandle,index);
		return value;
	}
	/**
	* Adds Momentum points to the indicator beginning with the specified
	* index. 
	* @param startIndex int index for calculation startpoint
	**/
	public void addPoints(int startIndex)
	{
		double value=0.0;
		boolean ind=false;
		ind=(PriceChart.FindGraph(baseHandle) instanceof TA_indicator);
		// Reloads period and series from the params so a changed setting takes effect on the next
		// add or update.
		setLocalVars();
		for(int i=startIndex;i<PriceChart.getNumOfDataPoints(baseHandle);i++)	
		{
			// The first period points have no earlier value to compare with and get no output.
			if(i>=period)
			{
				// A zero earlier value would divide by zero, so that point is skipped.
				if((value=getFieldValue(i-period,series,ind))!=0.0)
				{
					// For a close of 110 now and 100 period points earlier the momentum is 110 /
					// 100 * 100 = 110.
					value=getFieldValue(i,series,ind)/value*100;
					if(value!=Double.MAX_VALUE)
						PriceChart.addDataToIndicator(indHandle,PriceChart.getDate(baseHandle,i), value);
				}
			}
		}
	}

	/**
	* Adds a series of Momentum points to the indicator. 
	**/	
	public void add() 
	{
		addPoints(0);
	}
	public void update() 
	{
		addPoints(0);
	}
}
