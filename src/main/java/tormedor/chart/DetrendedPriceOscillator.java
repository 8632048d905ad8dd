package tormedor.chart;

/**
 * This class is used to create the instance of DetrendedPriceOscillator.
 * The Detrended Price Oscillator removes the long-term trend from prices and highlights cycles that are evident in this data.
 */
public class DetrendedPriceOscillator extends TA_baseIndicator
{
	private int period=20;
	/**
	 * Constructor which creates an instance of DetrendedPriceOscillator.
	 * The DetrendedPriceOscillator is the difference between current price and the moving average.
	 * 
	 * <pre> 
	 * {@code DetrendedPriceOscillator = current price - moving average }
	 * 
	 * </pre> 
	 * @param chart TechnicalChart used to add indicator.
	 * @param baseGraphHandle The DetrendedPriceOscillator is calculated for this base security.
	 * 
	 */
	DetrendedPriceOscillator(TechnicalChart chart,int baseGraphHandle)
	{
		this.PriceChart = chart;
		this.baseHandle = baseGraphHandle;
		this.name = "Detrended Price Oscillator";
		AddParam ("Time Periods", 0,1,65500,20,20,"");
	}
/**
* Returns a String of Parameters to be used in the title of the indicator.
* @return String Parameters to be used in the title.
*/
	public String getParamString ()
	{
		return "(" + getValue (0) + ")";
	}

	/**
	 * This function calculates the DetrendedPriceOscillator as the difference between current price and the moving average.
	 * 
	 * <pre> 
	 * {@code DetrendedPriceOscillator = current price - moving average }
	 * 
	 * </pre> 
	 * The DetrendedPriceOscillator is calculated for different periods as set in the Parameters.
	 * @param startIndex index from which the DetrendedPriceOscillator is calculated. 
	 * 
	 */
  public void addPoints( int startIndex )
	{
		double Value=0,close=0;
		int nMovingAverageperiod=0;
    
		setLocalVars();

    int	sourceCount = PriceChart.getNumOfDataPoints(baseHandle);
		// A period of zero would divide by zero in getValues, so it falls back to 20.
		if(period==0) 
			period=20;
		// With period 20, indices 0 to 10 get no value and are written as Double.MAX_VALUE. Points
		// from sourceCount-11 onward are also written as Double.MAX_VALUE.
		int calPeriodFrom = ((period/2)+1);
		int calPeriodTo = sourceCount - calPeriodFrom;
		for(int i = startIndex ; i < sourceCount ; i++)
		{
			if(i < calPeriodFrom)
				PriceChart.addDataToIndicator(indHandle,PriceChart.getDate(baseHandle,i),Double.MAX_VALUE);
			else if(i<sourceCount)
				if(nMovingAverageperiod < period)
				{
					// These calls only compute averages and throw them away. Each adds up to
					// nothing more than moving the counter forward to period.
					for( ; nMovingAverageperiod<period;nMovingAverageperiod++)
					{
						getValues(nMovingAverageperiod);
					}
					close = PriceChart.getCurrent(baseHandle,i);
					// The average is taken at nMovingAverageperiod, not at i, so the close is
					// compared with a moving average from an earlier index.
					Value = (close - getValues(nMovingAverageperiod));
					PriceChart.addDataToIndicator(indHandle,PriceChart.getDate(baseHandle,i),Value);
					nMovingAverageperiod++;
				}
				else
				{
					if(i < calPeriodTo)
					{
						close = PriceChart.getCurrent(baseHandle,i);
						Value = (close-getValues(nMovingAverageperiod));
						PriceChart.addDataToIndicator(indHandle,PriceChart.getDate(baseHandle,i),Value);
						nMovingAverageperiod++;
					}
					else
						PriceChart.addDataToIndicator(indHandle,PriceChart.getDate(baseHandle,i),Double.MAX_VALUE);
				}
			}
	}
	
	private double getValues(int point)
	{
		double value=0;
		try
		{
			// Any index error during the sum is swallowed, so a partial sum is still divided by
			// the full period.
			for(int i=0;i < period ;i++)
			  value += PriceChart.getYValue(baseHandle,(point-(period) + i + 1));
		}
		catch(Exception e)
		{
		}
		value = value / (double)period;
		return value;
	}

	/**
	 * It is used the abstract function in the base class {@see TA_baseIndicator}
	 * to retrieve the parameters.
	 * 
	 */
	public void setLocalVars()
	{
		period = (int)getValue(0);
	}

	/**
	 * It is used to addPoints function when DetrendedPriceOscillator is first added to the chart.
	 * 
	 */
  public void add()
  {
		addPoints(0);
  }

	/**
	 * It is used to addPoints function when DetrendedPriceOscillator is already added to the chart, 
	 * and only the parameters have been changed.
	 * 
	 */
	public void update()
	{
		// Recomputes from index 0 with the new period, so previously added points are not skipped.
		addPoints(0);
	}
}
