package tormedor.chart;

/**
 * This Class implement a OnBalanceVolume TA_Graph. OnbalanceVolume
 * registers a total of the volume in a graph form and then comparing
 * the value to the previous data points puts the volume amount in either
 * as a negative or positive graph. 
 * If you are creating a new Indicator you need to extend TA_baseIndicator.
 * 
 */
public class OnBalanceVolume extends TA_baseIndicator
{
    private int series = 0;
    private double value;
    private double prevValue;
    private double volume;
    private double returnValue = 0;

    OnBalanceVolume (TechnicalChart chart,
                    int baseGraphHandle)
    {
        PriceChart = chart;
        baseHandle = baseGraphHandle;
        name = "On Balance  Volume "; 
      if (PriceChart.isSecurity(baseHandle))
      {
         if (PriceChart.isTickChart(baseHandle))
            AddParam("Price Field", 1, 0d, 0d, 0d, 0d, CURRENT);
         else
            AddParam("Price Field", 1, 0d, 0d, 0d, 0d, SERIES);
      }
      else 
         AddParam("Price Field", 1, 0d, 0d, 0d, 0d, "Indicator");
    }

    public String getParamString ()
    {  
       return new StringBuilder("(").append(getSeriesShortString(0)).append(')').toString();
    }

    public void setLocalVars()
    {
       series = (int) getValue(0);
    }

    /**
     * Point 0 only primes prevValue and resets the running total. It returns Double.MAX_VALUE, so
     * no value is plotted for that point. Volume is added on an up move and subtracted on a down
     * move. Equal prices leave the total unchanged.
     */
    protected double calculateOBV(int currentDataPoint)
    {
        if(currentDataPoint == 0)
        {
           prevValue = getFieldValue(currentDataPoint, series);
           returnValue = 0;
           return Double.MAX_VALUE;
        }
           
        volume = PriceChart.getVolume(baseHandle, currentDataPoint);
        value = getFieldValue(currentDataPoint, series);
          
        if(value > prevValue) 
           returnValue += volume;
        if (value < prevValue) 
           returnValue -= volume;
        if(value == prevValue) 
           returnValue = returnValue;
          
        prevValue = value;
    
        return (returnValue);
    }

    /**
     * calculateOBV keeps a running total, so the loop must start at 0 for the result to be
     * correct. add and update always do this.
     */
    public void addPoints(int startIndex)
    {
        double value = 0;
        for (int i =startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++)
        {
           value = calculateOBV(i);
           if(value != Double.MAX_VALUE)
              PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), value);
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
    
   /**
    * Series 0 reads getYValue, 1 Low, 2 High and 3 Open, which matches the "Close,Low,High,Open"
    * choice list by index. Any other series gives 0.
    */
   protected double getFieldValue(int index, int series)
   {
      double value = 0;
      if (series == OPEN) value = PriceChart.getOpen(baseHandle, index);
      if (series == LOW) value = PriceChart.getLow(baseHandle, index);
      if (series == HIGH) value = PriceChart.getHigh(baseHandle, index);
      if (series == CLOSE) value = PriceChart.getYValue(baseHandle, index);
      return value;
   }   

}
