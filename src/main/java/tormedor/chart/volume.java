/*
 * Copies each point's volume from a base graph into a volume graph shown in a new window. create
 * names the graph, opens the window, and matches its colors and axis side to the base. If the
 * graph can't be created it removes the window and returns Integer.MAX_VALUE. add and update both
 * call addPoints.
 */
package tormedor.chart;

public class volume extends TA_baseIndicator
{

	volume(TechnicalChart chart, int baseGraphHandle)
	{
	    PriceChart = chart;
	    baseHandle = baseGraphHandle;
	    name = "Volume";
	}
    
    public String getParamString()
    {
        return "";
    }
    
    public int create(String shortName, int index)
    {
        this.index = index;
        name = shortName + getParamString() + "[" + PriceChart.getGraphName(baseHandle) + "]";
        // The window is created before the graph, so the failure branch has to delete it.
        int wnd = PriceChart.createWindow(PriceChart.getWindowOnTop()); 
        if ((indHandle = PriceChart.CreateVolume(getName(),wnd)) != Integer.MAX_VALUE)
        {
            PriceChart.setWindowColor(wnd,PriceChart.getWindowColor(PriceChart.getWindowHandleFromGraph(baseHandle)));
            PriceChart.setGraphYaxisColor(indHandle,PriceChart.getGraphYaxisColor(baseHandle));
            PriceChart.setGraphYaxisVisible(indHandle,true,PriceChart.getGraphYaxisSide(baseHandle));
            return indHandle;
        }
        else
        {
            PriceChart.deleteWindow(wnd);
            return Integer.MAX_VALUE;
        }
    }
    
	public void addPoints()
	{
	    int startH = 0;
	    double value = 0;
		// After the first open, and unless chartType is 2, only the last point is appended again.
		// Otherwise a full pass runs and clears firstOpen on the chart, which is shared state.
		if (PriceChart.firstOpen == false && chartType != 2)
	        startH = PriceChart.getNumOfDataPoints(baseHandle)-1;
	    else
	        PriceChart.firstOpen = false;
		for (int i = startH; i < PriceChart.getNumOfDataPoints(baseHandle); i++)
		{
		    value = PriceChart.getVolume(baseHandle,i);
			double dt = PriceChart.getDate(baseHandle,i);
	        PriceChart.addDataToVolume(indHandle,dt,value);
		}
	}
	
	public void add()
	{
		addPoints();
	}

	public void update()
	{
	    addPoints();
	}

	/**
	 * Volume has no parameters to load.
	 */
	public void setLocalVars()
	{
	}
}
