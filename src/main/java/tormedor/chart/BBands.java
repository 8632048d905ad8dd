/*
 * Computes Bollinger Bands on a base graph: a moving average of the chosen price field forms the
 * middle line, and the upper and lower lines sit a multiple of the population standard deviation
 * away from it. The constructor registers five parameters, and setLocalVars copies them into
 * fields by position at the start of each pass. addPoints asks calculateMovingAverage for the
 * middle value, measures the spread of the price field around it over the period window, and
 * writes upper, middle and lower values to indicator series 0, 1 and 2. Exponential averaging
 * keeps its running value in pValue, so points must be visited in increasing order.
 */
package tormedor.chart;

public class BBands extends TA_baseIndicator
{
        //local vars
    private int type = 0;
    private int period = 25;
    private double deviation = 2;
    private int HShift = 0;
    private int series = 0;
    /**
     * Last exponential average, carried from one exponentialMovingAverage call to the next. It is
     * seeded at point period - 1 and stays meaningful only while points are visited in ascending
     * order.
     */
    private double pValue = 0;

    BBands(TechnicalChart chart, int baseGraphHandle)
    {
        PriceChart = chart;
        baseHandle = baseGraphHandle;
        name = "Bollinger Bands";
        setIsOnGraph(true);
        numOfSeries = 3;
        // setLocalVars reads period, deviation, shift, method and price field by index 0 to 4, so
        // the order of these calls fixes those indexes. The field defaults above are overwritten
        // there, so a period of 25 never survives the first pass.
        AddParam("Time Periods", 0, 1, 65500, 20, 20, "");
        AddParam("Deviations", 0, -100, 100, 2, 2, "");
        AddParam("Horizontal Shift", 0, -65500, 65500, 0, 0, "");
        // Simple (0), Exponential (1), Weighted (2) and Triangular (3) are computed; any other
        // method leaves the middle band at 0.
        AddParam("Method", 1, 0, 0, 0, 0,MOVMETHODS);
        if(PriceChart.isSecurity(baseHandle))
        {
        	if(PriceChart.isTickChart(baseHandle) == true)
        	{
        		AddParam("Price Field", 1, 0, 0, 0, 0,CURRENT);
        	}
        	else
        	{
        		// The list position becomes the series code, so Close is 0, Low 1, High 2 and Open
        		// 3.
        		AddParam("Price Field", 1, 0, 0, 0, 0,SERIES);
        	}
        }
        else
        {
        	AddParam("Price Field", 1, 0, 0, 0, 0,"Indicator");
        }
    }

    /**
     * Joins the period, the short method name and the short price field name inside parentheses,
     * separated by colons.
     */
    public String getParamString()
    {
        return "("+ getValue(0)+ ":" + getTypeShortString(3,false) + ":" + getSeriesShortString(4) + ")";
    }

    public void setLocalVars()
    {
        period = (int) getValue(0);
        deviation = getValue(1);
        HShift = (int) getValue(2);
        type = (int) getValue(3);
        series = (int) getValue(4);
    }

    /**
     * Sums the period values ending at point, oldest first (point - period + 1 through point), and
     * divides by period. When ind is true only getYValue is read, whatever the price field. Any
     * exception while reading stops the summing, and the partial sum is still divided by period.
     */
    private double simpleMovingAverage(int point, boolean ind)
    {
        double value = 0;

        try
        {
            for(int i = 0; i < period; i++)
            {
                if(ind == false)
                {
                    // Codes 1 and 2 read Low and High here, matching the list order given in
                    // the constructor.
                    if(series == CLOSE)
                        value += PriceChart.getYValue(baseHandle,point - period + i + 1);
                    else if(series == HIGH)
                        value += PriceChart.getHigh(baseHandle,point - period + i + 1);
                    else if(series == LOW)
                        value += PriceChart.getLow(baseHandle,point - period + i + 1);
                    else if(series == OPEN)
                        value += PriceChart.getOpen(baseHandle,point - period + i + 1);
                }
                else
                {
                    value += PriceChart.getYValue(baseHandle,point - period + i + 1);
                }
            }
        }
        catch (Exception e)
        {
        }
        value = value/period;
        return value;
    }

    /**
     * Uses linear weights 1 to period, with the newest value heaviest: period 3 and values 10, 11,
     * 12 give (10 + 22 + 36) / 6 = 11.33. The close field is read with getCurrent here rather than
     * getYValue.
     */
    private double weightedMovingAverage(int point, boolean ind)
    {
   	 	double value = 0;
   	 	int weights = 0;

   	 	for(int i = 0; i < period; i++)
   	 	{
                    if(ind == false)
                    {
                        if(series == CLOSE)
    					value += (i+1) * PriceChart.getCurrent(baseHandle,point - period + i + 1);
    					else if(series == HIGH)
    					value += (i+1) * PriceChart.getHigh(baseHandle,point - period + i + 1);
    					else if(series == LOW)
    					value += (i+1) * PriceChart.getLow(baseHandle,point - period + i + 1);
    					else if(series == OPEN)
    					value += (i+1) * PriceChart.getOpen(baseHandle,point - period + i + 1);
   			}
   			else
   			{
                            value += (i+1) * PriceChart.getYValue(baseHandle,point - period + i + 1);
                    }
   			weights += i + 1;
   		}
   		value = value / weights;
   		return value;
   	}


    private double exponentialMovingAverage(int point, boolean ind)
    {
   		double value = 0;

                // Point period - 1 is the first with a full window, so it seeds pValue. Every
                // later point only blends its own value into pValue.
                if(point == period - 1)
                {
                    // seed the exponential average with the simple average
                    value = simpleMovingAverage(point,ind);
                    pValue = value;
                }
		else
		{
                    if(ind == false)
                    {
                        if(series == CLOSE)
                            value = PriceChart.getCurrent(baseHandle,point);
                        else if(series == HIGH)
                            value = PriceChart.getHigh(baseHandle,point);
                        else if(series == LOW)
                            value = PriceChart.getLow(baseHandle,point);
                        else if(series == OPEN)
                            value = PriceChart.getOpen(baseHandle,point);
                    }
                    else
                    {
                        value = PriceChart.getYValue(baseHandle,point);
                    }
                    double period1 = period;
                    // Moves the previous average toward the new value by 2 / (period + 1) of the
                    // gap: period 20, pValue 100 and value 110 give 100 + 20 / 21 = 100.95.
                    value = value - pValue;
	   			value = 2 * value / (period1 + 1);
	   			value = value + pValue;
	   			// A MAX_VALUE result is returned but not kept, so the next point still builds on
	   			// the last stored average.
	   			if(value != Double.MAX_VALUE)
	   				pValue = value;
                }

                return value;
	}

    /**
     * Averages the simple averages of the period points ending at point, so it needs
     * 2 * (period - 1) earlier points.
     */
    private double triangularMovingAverage(int point, boolean ind)
    {
        double value = 0;
        for(int i = 0; i < period; i++)
            value += simpleMovingAverage(point - i, ind);
        return value / period;
    }

    private double calculateMovingAverage(int i, boolean ind)
    {
        double movingAverage = 0;

        if(type == SIMPLE)
            movingAverage = simpleMovingAverage(i,ind);
        else if(type == WEIGHTED)
            movingAverage = weightedMovingAverage(i,ind);
        else if(type == EXPONENTIAL)
            movingAverage = exponentialMovingAverage(i,ind);
        else if(type == TRIANGULAR)
            movingAverage = triangularMovingAverage(i,ind);

        return movingAverage;
    }

    public void addPoints(int startIndex)
    {
        double middleBand = 0;
        double upperBand = 0;
        double lowerBand = 0;
        double value = 0;
        double temp = 0;
        int j = 0;
        boolean ind = false;

        // A base graph that is not a TA_security is read through getYValue alone, whatever the
        // price field.
        ind = !(PriceChart.FindGraph(baseHandle) instanceof TA_security);
        // Parameters are re-read on every pass, so edited settings take effect on add or update.
        setLocalVars();

        for(int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle);i++)
        {
   			// The shifted index i - HShift must have a full period window behind it and lie inside
   			// the data, and triangular averaging needs 2 * (period - 1) earlier points. With
   			// period 20 and shift 5, the first drawn bar is i = 24, built from points 0 to 19.
   			if(i >= HShift && (i - HShift) >= (period - 1) && (i - HShift) < PriceChart.getNumOfDataPoints(baseHandle)
   					&& (type != TRIANGULAR || (i - HShift) >= 2 * (period - 1)))
   			{
   				// The middle band and the deviation window below both come from the shifted
   				// index.
   				middleBand = calculateMovingAverage(i - HShift, ind);
                                temp = 0;
   				// Accumulates squared distances from the middle band over the period points ending
   				// at the shifted index.
   				for(j = i - HShift - period + 1; j <= i - HShift; j++)
   				{
                                    if(ind == false)
                                    {
                                        if(series == CLOSE)
                                            value = PriceChart.getYValue(baseHandle,j);
                                        else if(series == HIGH)
                                            value = PriceChart.getHigh(baseHandle,j);
                                        else if(series == LOW)
                                            value = PriceChart.getLow(baseHandle,j);
                                        else if(series == OPEN)
                                            value = PriceChart.getOpen(baseHandle,j);
                                    }
                                    else
                                    {
                                        value = PriceChart.getYValue(baseHandle,j);
                                    }
                                    temp += (value - middleBand) * (value - middleBand);
   				}
   				// Dividing by period gives the population deviation. For example, a deviation
   				// parameter of 2 with a spread of 1.5 around 100 gives 103 here and 97 for the
   				// lower band.
   				upperBand = middleBand + (deviation * Math.sqrt(temp / period));
                                // Values are stamped with the date of i, not of the shifted index,
                                // which is what moves the bands sideways.
                                PriceChart.addDataToIndicator(indHandle , 0, PriceChart.getDate(baseHandle, i), upperBand);
   				PriceChart.addDataToIndicator(indHandle , 1, PriceChart.getDate(baseHandle, i), middleBand);
   				lowerBand = middleBand - (deviation * Math.sqrt(temp / period));
   				PriceChart.addDataToIndicator(indHandle ,2,PriceChart.getDate(baseHandle, i), lowerBand);
   			}
   		}
    }

    /**
     * Both add and update recompute every point from index 0, which also reseeds the exponential
     * average.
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
