/*
 * Computes a moving average of a base chart series and adds each result to the indicator graph at
 * indHandle, using the date of the matching base point. addPoints reloads the parameters through
 * setLocalVars, then walks the base points from startIndex and passes each one to the averaging
 * method that type selects. The averages read one of open, high, low or close for a security base,
 * or the single y value when the base is another indicator. The exponential average carries its
 * previous result in pValue, so its points must be computed in order from the first full period.
 */
package tormedor.chart;

/**
 * This class implement a moving average TAGraph. Moving Average
 * vary according to the type of Moving  average
 ( Simple,  Exponential,  Weighted , Triangular  )
 * set. This Class is  used to create TAGraph for a moving Average
 * Indicator.
 * If you are creating a new Indicator you need to extend TA_baseIndicator.
 * 
 */

public class MovingAverage extends TA_baseIndicator
{
    /**
     * These defaults are overwritten by setLocalVars from parameters 0 to 4 before any average is
     * computed.
     */
    private int period = 2;
    private int series = 0;
    private int type = 0;
    private double horizontalShift = 0;
    private double verticalShift = 0;
    /**
     * Holds the last value sent to the chart; the exponential step blends each new price with it.
     */
    private double pValue = 0;
    
    MovingAverage (TechnicalChart chart,
            int baseGraphHandle)
    {
        PriceChart = chart;
        baseHandle = baseGraphHandle;
        name = "Moving Average";
        setIsOnGraph(true);
        AddParam("Time Periods", 0, 1d, 65500d, 14d, 14d, ""); 
        AddParam("Vertical Shifts", 0, -100d, 100d, 0d, 0d, "");
        AddParam("Horizontal Shifts", 0, -65500d, 65500d, 0d, 0d, "");
        AddParam("Method", 1, 0d, 0d, 0d, 0d, MOVMETHODS);
        // The price field choice list depends on the base: one list for tick securities, another
        // for other securities, and a single Indicator entry when the base is not a security.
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
    
    public String getParamString()
    { 
       // Builds a label of the form (period:method:field) from parameter 0 and the short forms of
       // the method and price field choices.
       return new StringBuilder("(").append(getValue(0)).append(':').append(getTypeShortString(3,false)).append(':').
	   append(getSeriesShortString(4)).append(')').toString();
    }

    public void setLocalVars()
    {
        period = (int) getValue(0);
        horizontalShift = getValue(1);
        verticalShift = getValue(2);
        type = (int)getValue(3);
        series = (int)getValue(4);
    }

    private double simpleMovingAverage(int point, boolean ind)
    {
        double value = 0;
        // Sums the window from point-period+1 to point; an exception from the chart is swallowed,
        // and whatever was summed so far is still divided by period.
        try
        {
			for (int i = 0; i < period; i++)
			{

				// An indicator base has only one series, so when ind is set the price field choice
				// is not used.
				if (!ind)
				{
					if (series == CLOSE)
						value += PriceChart.getYValue(baseHandle,
								point - period + i + 1);
					else if (series == HIGH)
						value += PriceChart.getHigh(baseHandle,
								point - period + i + 1);
					else if (series == LOW)
						value += PriceChart.getLow(baseHandle, point - period
								+ i + 1);
					else if (series == OPEN)
						value += PriceChart.getOpen(baseHandle, point - period
								+ i + 1);

				} 
				else
					value += PriceChart.getYValue(baseHandle, point - period
							+ i + 1);
			}
        } catch (Exception ex)
        {
        }
        value = value / period;
        return (value);
    }

    private double weightedMovingAverage(int point, boolean ind)
    {
        double value = 0;
        int weights = 0;
        // Weights grow from 1 for the oldest point to period for the newest; with period 3 the
        // result is (p[i-2] + 2·p[i-1] + 3·p[i]) / 6.
        for (int i = 0; i < period; i++)
        {
            if (!ind)
            {
                if (series == CLOSE)
                    value += ((i + 1) * PriceChart.getCurrent(baseHandle, point - period + i + 1));
                else if (series == HIGH)
                    value += ((i + 1) * PriceChart.getHigh(baseHandle, point - period + i + 1));
                else if (series == LOW)
                    value += ((i + 1) * PriceChart.getLow(baseHandle, point - period + i + 1));
                else if (series == OPEN)
                    value += ((i + 1) * PriceChart.getOpen(baseHandle, point - period + i + 1));
                
            } else
                value += ((i + 1) * PriceChart.getYValue(baseHandle, point - period + i + 1));
            weights += (i + 1);
        }
        value = value / weights;
        return (value);
    }

    private double exponentialMovingAverage(int point, boolean ind)
    {
        double value = 0;
        // The first full window seeds the chain with the simple average; every later point needs
        // pValue from the point just before it.
        if (point == period - 1)
            value = simpleMovingAverage(point, ind);
        else
        {
            if (!ind)
            {
                if (series == CLOSE)
                    value = PriceChart.getCurrent(baseHandle, point);
                else if (series == HIGH)
                    value = PriceChart.getHigh(baseHandle, point);
                else if (series == LOW)
                    value = PriceChart.getLow(baseHandle, point);
                else if (series == OPEN)
                    value = PriceChart.getOpen(baseHandle, point);
                
            } else
                value = PriceChart.getYValue(baseHandle, point);
            double period1 = (double) period;
            // The smoothing factor is 2/(period+1): with period 14, pValue 100 and price 115 the
            // result is 100 + 15·2/15 = 102.
            value = ((value - pValue) * 2d / (period1 + 1d)) + pValue;
        }
        return (value);
    }

    /**
     * Averages the simple averages of the period points ending at point, so it needs
     * 2 * (period - 1) earlier points.
     */
    private double triangularMovingAverage(int point, boolean ind)
    {
        double value = 0;
        for (int i = 0; i < period; i++)
            value += simpleMovingAverage(point - i, ind);
        return (value / period);
    }

    public void addPoints(int startIndex)
    {
        double value = 0;
        // ind is true whenever the base graph is not a TA_security, which makes every average read
        // the y value.
        boolean ind = !(PriceChart.FindGraph(baseHandle) instanceof TA_security);
        setLocalVars();
        
        int i = PriceChart.getNumOfDataPoints(baseHandle);
        // Returns without output when the base has fewer than period-1 points.
        if (i < (period - 1)) return;
        
        for(i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i ++)
        {
           // Points before period-1 lack a full window and get no value.
           if(i >= (period -1))
           {
              // Type 3 (Triangular) starts once enough points exist for its double averaging.
              if(type == SIMPLE)
              {
                 value = simpleMovingAverage(i, ind);
                 // Double.MAX_VALUE is treated as no value and is not plotted.
                 if(value != Double.MAX_VALUE)
                    PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), value);
              }
              else if(type == WEIGHTED)
              {
                  value = weightedMovingAverage(i, ind);
                  if(value != Double.MAX_VALUE)
                  {
                     PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), value);
                     pValue = value;
                  }
              } 
              else if(type == EXPONENTIAL)
              {
                 value = exponentialMovingAverage(i, ind);
                 if(value != Double.MAX_VALUE)
                 {
                    PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), value);
            	    // Keeping this result lets the next exponential step continue from it.
            	    pValue = value;
                 }
              }
              else if(type == TRIANGULAR && i >= 2 * (period - 1))
              {
                 value = triangularMovingAverage(i, ind);
                 if(value != Double.MAX_VALUE)
                    PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), value);
              }
           }
        }
     }

    /**
     * Both add and update rebuild from point 0, which also restarts the exponential chain at its
     * seed.
     */
    public void add()
    {
        addPoints(0);
    }

    public void update()
    {
        addPoints(0);
    }
}
