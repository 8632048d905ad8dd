package tormedor.chart;

/**
* MoneyFlowIndex is a subclass of TA_baseIndicator that plots the Money Flow Index
* of the base graph over the given number of periods.
**/
public class MoneyFlowIndex extends TA_baseIndicator 
{

	private int period=14;
	private int series=0;
	private double high,low,close,volume,typicalPrice,prevTypicalPrice,moneyFlow;
	private double positiveMoneyFlow,negativeMoneyFlow,moneyRatio;

	MoneyFlowIndex(TechnicalChart chart,int baseGraphHandle)
	{
		PriceChart=chart;
		baseHandle=baseGraphHandle;	
		name="  Money Flow Index";
		AddParam("Time Periods",0,1.0,65500.0,period,period,"");
	}
	/**
	* Returns String representation of the indicator parameters. 
	* @return String representing the Indicator parameters
	**/
	public String getParamString()
	{
		return "("+getValue(0)+")";
	}
	/**
	* Initializes the local variables from param values
	**/
	public void setLocalVars()	{
		period=(int)getValue(0);
	}
	/**
	* Calculates the Money Flow Index of the specified index. 
	* @param currentDataPoint int containing the index of dataset to calculate the value for
	* @return the Money Flow Index for a single dataset point, or Double.MAX_VALUE if it can't be calculated
	**/
	protected double calculateMFI(int currentDataPoint)
	{
		// Each step reads the point before it, so the window needs period + 1 points; index 0
		// returns Double.MAX_VALUE as "no value".
		if( currentDataPoint-period < 0 )
			return Double.MAX_VALUE;
		negativeMoneyFlow = 0.0;
		positiveMoneyFlow = 0.0;
		// Covers the period points ending at currentDataPoint, each compared with the point before
		// it.
		for ( int i = 1; i <= period; i++ ) {
			high   = PriceChart.getHigh    ( baseHandle, currentDataPoint - period + i );
			low    = PriceChart.getLow     ( baseHandle, currentDataPoint - period + i );
			close  = PriceChart.getCurrent ( baseHandle, currentDataPoint - period + i );
			volume = PriceChart.getVolume  ( baseHandle, currentDataPoint - period + i );
			typicalPrice = (high + low + close) / 3.0;
			high   = PriceChart.getHigh     ( baseHandle, currentDataPoint - period + i - 1 );
			low    = PriceChart.getLow    ( baseHandle, currentDataPoint - period + i - 1);
			close  = PriceChart.getCurrent ( baseHandle, currentDataPoint - period + i - 1);
			prevTypicalPrice = (high + low + close) / 3.0;
			// An equal typical price counts as positive flow.
			if ( typicalPrice < prevTypicalPrice )
				negativeMoneyFlow += volume * typicalPrice;
			else
				positiveMoneyFlow += volume * typicalPrice;
		}
		// With no negative flow the ratio would be infinite, so the point is skipped rather than
		// plotted as 100.
		if(negativeMoneyFlow==0.0)
			return Double.MAX_VALUE;
		moneyRatio  = positiveMoneyFlow / negativeMoneyFlow;
		// With positive flow 3000 and negative flow 1000 the ratio is 3 and the index is 100 - 100
		// / 4 = 75.
		return 100.0 - (100.0 / (1.0 + moneyRatio));
	}
	
	/**
	* Adds Money Flow Index points to the indicator beginning with the specified
	* index. 
	* @param startIndex int index for calculation startpoint
	**/
	public void addPoints(int startIndex)
	{
		// pValue is assigned but never read.
		double value=0.0,pValue=0.0;
		setLocalVars();
		for(int i=startIndex;i<PriceChart.getNumOfDataPoints(baseHandle);i++)	
		{
			if(i>=period)
			{
				value=calculateMFI(i);
				if(value!=Double.MAX_VALUE)
				{
					PriceChart.addDataToIndicator(indHandle,PriceChart.getDate(baseHandle,i), value);
					pValue=value;
				}
			}
		}
	}

	/**
	* Adds a series of Money Flow Index points to the indicator. 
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
