/*
 * Computes the Chaikin oscillator: a 3-period exponential average of the accumulation/distribution
 * line minus a 10-period one, rounded to a whole number. The first calculateCO call after
 * addPoints resets firstTime builds the whole A/D line and both averages into arrays. Later calls
 * in the same pass only read from those arrays. The indicator takes no parameters.
 */
package tormedor.chart;

public class ChaikinsADOscillator extends TA_baseIndicator
{
        //local vars
        private int type = 1;
        private int period;
        private int series = 0;
        private double  val;
        /**
         * addPoints sets this flag, so every pass rebuilds the arrays from the current data.
         */
        private boolean firstTime = true;
        private double  []exp10Array;
        private double  []exp3Array;
        private double  []tempExp3Array;
        private double []ADArray;
        private double expValue;

    ChaikinsADOscillator(TechnicalChart chart, int baseGraphHandle)
    {
        PriceChart = chart;
        baseHandle = baseGraphHandle;
        name = "Chaikins ADO Oscillator";
    }

    public String getParamString()
    {
        return "";
    }

    public void setLocalVars()
    {

    }
    /**
     * Returns the oscillator for point, which must be at least 9 because both arrays start at
     * point 9.
     */
    protected double calculateCO(int point)
    {
    	int sourceCount = 0;
    	double value1 =0 ;
    	double pValue = 0;
    	double pValue1 = 0;
    	if(firstTime == true)
    	{
    		sourceCount = PriceChart.getNumOfDataPoints(baseHandle);
    		// exp10Array and exp3Array hold entries for points 9 onward; tempExp3Array holds the
    		// 3-period average for points 2 onward.
    		exp10Array = new double[sourceCount - 9];
    		exp3Array = new double[sourceCount - 9];
    		tempExp3Array = new double[sourceCount  - 2];
    		ADArray = new double[sourceCount];	
    		for(int i = 0; i < sourceCount; i++)
    		{
    			double temp = calculateAD(i);   			
    			// Bars with high equal to low add nothing and carry the running total into that ADArray slot.
    			if(temp != Double.MAX_VALUE)
    			{	
    				value1 = value1 + temp;
    			}
    			ADArray[i] = value1;
    		}
    		
    		// The seeds average only the first period - 1 values: 2 for the 3-period line, 9 for
    		// the 10-period one.
    		pValue = calculateSimpleAvg(3);
    		pValue1 = calculateSimpleAvg(10);
    		for(int j = 0; j < exp10Array.length; j++)
    		{
    			// Entry j belongs to point 9 + j.
    			exp10Array[j] = calculateExp(ADArray[9 + j],pValue1,10);
    			pValue1 = exp10Array[j];
    		}
     		
    		for(int j = 0; j < tempExp3Array.length; j++)
    		{
    			tempExp3Array[j] = calculateExp(ADArray[2 + j],pValue,3);
    			pValue = tempExp3Array[j];
    		}
    		
    		// align the 3-period average with the 10-period one
    		for(int k = 0; k <tempExp3Array.length - 7; k++)
    		{	
    			// Entry k + 7 of tempExp3Array is point 9 + k, matching entry k of exp10Array.
    			exp3Array[k] = tempExp3Array[k + 7];
    		}
    		
    		
    		firstTime = false;
    		
    	}
    	
    	val = exp3Array[point - 9] - exp10Array[point - 9];
    	val = Math.round(val);
       	return val;	
    }
    private double calculateSimpleAvg(int period)
    {
    	double temp = 0;
    	for(int i = 0; i< period - 1; i++)
    	{	
    		temp = temp + ADArray[i];
    	}
    	
    	return temp /(period - 1);
    
    }
    /**
     * The new value gets a weight of 2 / (period + 1): 0.5 for 3 periods and about 0.18 for 10.
     */
    private double calculateExp(double value,double pValue, int period)
    {
    	double period1 = period;
    	double exponent = 2/(period1 + 1);
    	double result = value * exponent + pValue * ( 1 - exponent);
    	return result;
    	
    }
    /**
     * Computes the close location value times volume: high 12, low 10, close 11.5 and volume 1000
     * give (1.5 - 0.5) / 2 * 1000 = 500. MAX_VALUE marks a bar with no range.
     */
    private double calculateAD(int point)
    {
    	double close = 0;
    	double low = 0;
    	double high = 0;
    	double value = 0;
    	close = PriceChart.getYValue(baseHandle,point);
    	high = PriceChart.getHigh(baseHandle,point);
        low = PriceChart.getLow(baseHandle,point);
        
        if((high - low) == 0)
        	return Double.MAX_VALUE;
        
    	value = ((close - low) -  (high - close)) / (high - low) * PriceChart.getVolume(baseHandle,point);
    	return value;
    }
    
    
    public void addPoints(int startIndex)
    {
        double oscValue = 0;
        firstTime = true;
    	for(int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle);i++)
        {
   			// Fewer than ten data points draw nothing.
   			if(i >= 9)
   			{
   				oscValue = calculateCO(i);
   				if(oscValue != Double.MAX_VALUE)
   					PriceChart.addDataToIndicator(indHandle,PriceChart.getDate(baseHandle, i), oscValue);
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
