/*
 * Computes Chaikin money flow: over the period bars ending at a point, the volume-weighted close
 * location value divided by total volume. addPoints reads the period from the single parameter and
 * writes one value per point once enough history exists.
 */
package tormedor.chart;

public class ChaikinsMoneyFlow extends TA_baseIndicator
{
        //local vars
    private int type = 1;
    private int period = 21;
    private int series = 0;


    ChaikinsMoneyFlow(TechnicalChart chart, int baseGraphHandle)
    {
        PriceChart = chart;
        baseHandle = baseGraphHandle;
        name = "Chaikins Money Flow";
        AddParam("Time Periods", 0, 1, 65500, 14, 14, "");
    }

    public String getParamString()
    {
        return "("+ getValue(0) + ")";
    }

    public void setLocalVars()
    {
        // The parameter, whose default is 14, replaces the field default of 21.
        period = (int) getValue(0);
    }

    protected double calculateCMF(int currentDataPoint)
    {
        double MoneyFlowSum = 0;
        double VolumeSum = 0;
        double close = 0;
        double high = 0;
        double low = 0;
        
        // A point needs period earlier points, so with period 14 the first value is at point 14,
        // using points 1 to 14.
        if((currentDataPoint - period) < 0)
        	return Double.MAX_VALUE;
    	    	
        for(int i = 1 ; i <= period ; i++)
   		{	
      		VolumeSum += PriceChart.getVolume(baseHandle,currentDataPoint - period + i);

      		close = PriceChart.getCurrent(baseHandle,currentDataPoint - period + i);
        	high = PriceChart.getHigh(baseHandle,currentDataPoint - period + i);
        	low = PriceChart.getLow(baseHandle,currentDataPoint - period + i);
        	
      		// A bar with high equal to low adds its volume to the divisor but nothing to the flow.
      		if((high - low) != 0)
      			MoneyFlowSum += (((close - low) -  (high - close)) / (high - low)) * PriceChart.getVolume(baseHandle,currentDataPoint - period + i);
      		
   		}
   		
   		// Zero total volume in the window returns MAX_VALUE, so it is
   		// filtered.
   		if(VolumeSum == 0)
   			return Double.MAX_VALUE;
   		return MoneyFlowSum/VolumeSum;
    }

    public void addPoints(int startIndex)
    {
        double value = 0;

        setLocalVars();

        for(int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle);i++)
        {
   			// Point period - 1 passes this check, but calculateCMF returns MAX_VALUE there, so
   			// drawing begins one point later.
   			if(i >= period - 1)
   			{
   				value = calculateCMF(i);
   				if(value != Double.MAX_VALUE)
   					PriceChart.addDataToIndicator(indHandle,PriceChart.getDate(baseHandle, i), value);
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
