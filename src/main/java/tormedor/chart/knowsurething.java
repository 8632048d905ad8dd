/*
 * Computes a weighted average of four rate-of-change values for each point of a base graph and
 * writes the results to this indicator's series. The constructor registers nine parameters, and
 * their order must match the getValue indices read in setLocalVars. addPoints reloads those values
 * first, then combines four calculateROC calls per point and appends the result under the base
 * graph's date. add and update both rebuild the series from index 0.
 */
package tormedor.chart;

public class knowsurething extends TA_baseIndicator
{
	private int period1 = 3;
	private int period2 = 6;
	private int period3 = 9;
	private int period4 = 12;
	private int weight1 = 1;
	private int weight2 = 2;
	private int weight3 = 3;
	private int weight4 = 4;
	private int type = 0; //0 - Points, 1 - Percent

    knowsurething(TechnicalChart chart, int baseGraphHandle)
	{
	    PriceChart = chart;
	    baseHandle = baseGraphHandle;
	    name = "KST";
	    AddParam("Period1",0,1,65500,3,3,"");
	    AddParam("Period2",0,1,65500,6,6,"");
	    AddParam("Period3",0,1,65500,9,9,"");
	    AddParam("Period4",0,1,65500,12,12,"");
	    AddParam("Weight1",0,1,65500,1,1,"");
	    AddParam("Weight2",0,1,65500,2,2,"");
	    AddParam("Weight3",0,1,65500,3,3,"");
	    AddParam("Weight4",0,1,65500,4,4,"");
	    // Parameter index 8 is read into type, which switches calculateROC between point and
	    // percent differences.
	    AddParam("Method",1,1,1,1,1,ROCMETHODS);
	}
	
    public String getParamString()
    {
        return "[" + (type == POINTS ? "" : "%] (") + period1 + "," + period2 + "," + period3 + "," + period4 + "," + ")";        
    }
	
	public void setLocalVars()
	{
		period1   = (int) getValue(0);
		period2   = (int) getValue(1);
		period3   = (int) getValue(2);
		period4   = (int) getValue(3);
		weight1   = (int) getValue(4);
		weight2   = (int) getValue(5);
		weight3   = (int) getValue(6);
		weight4   = (int) getValue(7);
		type      = (int) getValue(8);
	}
	
    protected double calculateROC(int point,int period,boolean ind)
    {
        // A point with fewer than period earlier points yields 0, so with period 12 the points 0
        // to 11 add nothing from that term.
        if (point < period)
            return 0;
        
        // When ind is true the base is another indicator, so values come from getYValue rather
        // than getCurrent.
        if (!ind)
        {
            if (type == POINTS)
                return PriceChart.getCurrent(baseHandle,point)-PriceChart.getCurrent(baseHandle,point-period);
            else
                return ((PriceChart.getCurrent(baseHandle,point)-PriceChart.getCurrent(baseHandle,point-period))/PriceChart.getCurrent(baseHandle,point-period))*100.;
        }
        else
        {
            if (type == POINTS)
                return PriceChart.getYValue(baseHandle,point)-PriceChart.getYValue(baseHandle,point-period);
            else
                return ((PriceChart.getYValue(baseHandle,point)-PriceChart.getYValue(baseHandle,point-period))/PriceChart.getYValue(baseHandle,point-period))*100.;
        }
        
    }
	
	public void addPoints(int startIndex)
	{
		double value = 0;
		boolean ind = false;
		// The base graph type is checked once per pass, not once per point.
		ind = PriceChart.FindGraph(baseHandle) instanceof TA_indicator;
		setLocalVars();
		for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++)
		{
		    // This is a weighted mean: with ROCs of 2, 4, 6 and 8 and the default weights, the
		    // result is (2+8+18+32)/10 = 6.
		    value = (weight1*calculateROC(i,period1,ind)+
		             weight2*calculateROC(i,period2,ind)+
		             weight3*calculateROC(i,period3,ind)+
		             weight4*calculateROC(i,period4,ind))/(weight1+weight2+weight3+weight4);
		    PriceChart.addDataToIndicator(indHandle,PriceChart.getDate(baseHandle,i),value);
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
